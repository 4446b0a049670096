package top.alteria.composeentity.details.base
