/*
 * Accepts a value only when its toString() fully matches the pattern.
 */
package top.alteria.composeentity.daemons

class RegexValidator(
    private val pattern: String,
    override var errorMessage: String
) : FieldValidator {
    private val regex = Regex(pattern)

    override fun isValid(value: Any): Boolean {
        return regex.matches(value.toString())
    }

}
