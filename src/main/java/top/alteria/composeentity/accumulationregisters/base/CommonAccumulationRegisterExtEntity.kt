/*
 * Open holder for a mutable link to a CommonAccumulationRegisterEntity, implementing no interface.
 */
package top.alteria.composeentity.accumulationregisters.base

open class CommonAccumulationRegisterExtEntity<T: CommonAccumulationRegisterEntity>(
    var link: T
)
