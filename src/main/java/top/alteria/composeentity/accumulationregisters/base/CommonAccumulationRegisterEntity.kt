/*
 * Plain open holder for the same six register values as CommonAccumRegisterEntity, but extending
 * no base class.
 */
package top.alteria.composeentity.accumulationregisters.base

import top.alteria.composeentity.daemons.TransactionType

open class CommonAccumulationRegisterEntity(
    var id: Long,
    var period: Long,
    var registratorID: Long,
    var stringID: Long,
    var registratorType: Int,
    var transactionType: TransactionType
)
