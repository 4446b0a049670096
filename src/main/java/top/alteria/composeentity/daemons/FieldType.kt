/*
 * Enumerates the input kinds a form field can take.
 */
package top.alteria.composeentity.daemons

enum class FieldType {
    TEXT,
    SELECT,
    DATE,
    BOOLEAN,
    COMPOSABLE,
    DATE_TIME,
    NUMBER,
    DECIMAL,
    FILTER,
    PASSWORD,
    EMAIL,
    NUMBER_PASSWORD
}
