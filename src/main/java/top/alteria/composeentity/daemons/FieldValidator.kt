/*
 * Contract for a field check: isValid tests a value, errorMessage explains failure.
 */
package top.alteria.composeentity.daemons

interface FieldValidator {
    fun isValid(value: Any): Boolean
    var errorMessage: String
}
