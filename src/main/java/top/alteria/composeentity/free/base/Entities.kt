package top.alteria.composeentity.free.base
