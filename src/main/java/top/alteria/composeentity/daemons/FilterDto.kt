/*
 * One filter condition as exchanged in JSON through Gson.
 */
package top.alteria.composeentity.daemons

data class FilterDto(
    val field: String,
    val on: Boolean,
    val op: String,
    val valueField1: String? = null,
    val valueField2: String? = null,
    val values: List<Any>? = null
)
