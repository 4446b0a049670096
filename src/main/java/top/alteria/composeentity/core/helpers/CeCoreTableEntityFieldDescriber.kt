/*
 * Holds type metadata for one field; every property except ignored can be reassigned after
 * construction.
 */
package top.alteria.composeentity.core.helpers

class CeCoreTableEntityFieldDescriber(
    var name: String,
    var kotlinTypeName: String = "",
    var className: String = "",
    var isEnum: Boolean = false,
    var canonical: String = "",
    val ignored: Boolean = false
)
