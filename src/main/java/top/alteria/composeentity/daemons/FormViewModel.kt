package top.alteria.composeentity.daemons
