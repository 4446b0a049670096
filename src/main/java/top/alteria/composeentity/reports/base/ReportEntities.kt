package top.alteria.composeentity.reports.base
