package top.alteria.composeentity.informationregisters.base

/**
 * A plain collection of entities.
 */
open class BaseEntities<T>(var items: List<T> = emptyList())
