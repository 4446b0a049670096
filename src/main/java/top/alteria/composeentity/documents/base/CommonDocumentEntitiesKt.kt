package top.alteria.composeentity.documents.base
