/*
 * Holds one information-register record: its id, period, registrator id and type, and string id,
 * with the transaction type defaulting to INFO.
 */
package top.alteria.composeentity.informationregisters.base

import top.alteria.composeentity.daemons.CommonRegisterEntity
import top.alteria.composeentity.daemons.TransactionType

open class InfRegEntity(
    open override var id: Long,
    open override var period: Long,
    open override var registratorID: Long,
    open override var stringID: Long,
    open override var registratorType: Int, //Определяет конкретный тип регистратора
    open override var transactionType: TransactionType = TransactionType.INFO,
) : CommonRegisterEntity() {

}
