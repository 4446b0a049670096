package top.alteria.composeentity.reportscursor.base
