/*
 * Names information-register entity collections as a plain alias of BaseEntities.
 */
package top.alteria.composeentity.informationregisters.base

typealias InfRegEntities<T> = BaseEntities<T>
