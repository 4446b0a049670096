/*
 * Pairs an SQL string with its positional argument values, defaulting to none.
 */
package top.alteria.composeentity.core

data class CEQuery(
    val sql: String,
    val args: List<Any?> = emptyList()
)
