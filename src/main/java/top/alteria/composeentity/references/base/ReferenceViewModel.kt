package top.alteria.composeentity.references.base
