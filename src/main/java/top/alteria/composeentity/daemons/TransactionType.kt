/*
 * Four transaction categories, where UNDEFINED is its own value rather than null.
 */
package top.alteria.composeentity.daemons

enum class TransactionType {
    INCOME,
    EXPENSE,
    INFO,
    UNDEFINED
}
