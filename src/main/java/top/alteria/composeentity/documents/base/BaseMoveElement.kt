/*
 * Holds, in mutable properties, what one movement element carries: display names, a UI, an empty
 * entity template, and the document and transaction types.
 */
package top.alteria.composeentity.documents.base

import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseUI
import top.alteria.composeentity.daemons.TransactionType

interface BaseMoveElement {
    var name: String
    var label: String
    var ui: BaseUI
    var emptyEntity: BaseEntity
    var documentType: Int
    var transactionType: TransactionType
}
