/*
 * Holds the name, label, UI, empty entity, document type and transaction type that BaseMoveElement
 * requires, as mutable properties set through the constructor.
 */
package top.alteria.composeentity.documents.base

import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseUI
import top.alteria.composeentity.daemons.TransactionType

class RegMoveElement(
    override var name : String,
    override var label: String,
    override var ui: BaseUI,
    override var emptyEntity: BaseEntity,
    override var documentType: Int,
    override var transactionType: TransactionType
) : BaseMoveElement
