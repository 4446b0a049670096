/*
 * String constants spelled exactly as the FieldType entry names, so FieldType.valueOf on any of
 * them returns the matching entry, and each can serve where a compile-time constant is required.
 */
package top.alteria.composeentity.daemons

object FieldTypeHelper {
    const val TEXT = "TEXT"
    const val SELECT = "SELECT"
    const val DATE = "DATE"
    const val BOOLEAN = "BOOLEAN"
    const val COMPOSABLE = "COMPOSABLE"
    const val DATE_TIME = "DATE_TIME"
    const val NUMBER = "NUMBER"
    const val DECIMAL = "DECIMAL"
    const val FILTER = "FILTER"
    const val PASSWORD = "PASSWORD"
    const val EMAIL = "EMAIL"
    const val NUMBER_PASSWORD = "NUMBER_PASSWORD"
}
