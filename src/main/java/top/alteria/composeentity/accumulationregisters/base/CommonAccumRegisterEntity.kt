/*
 * Open base record for accumulation register rows. It takes the six properties it overrides from
 * CommonRegisterEntity as mutable constructor arguments.
 */
package top.alteria.composeentity.accumulationregisters.base

import top.alteria.composeentity.daemons.CommonRegisterEntity
import top.alteria.composeentity.daemons.TransactionType

open class CommonAccumRegisterEntity(
    override var id: Long,
    override var period: Long,
    override var registratorID: Long,
    override var stringID: Long,
    override var registratorType: Int,
    override var transactionType: TransactionType
) : CommonRegisterEntity()
