/*
 * An immutable value that holds a related field's names, its type and the list of FieldInfo.
 */
package top.alteria.composeentity.core.helpers

data class RelatedField(
    val qualifiedName: String,
    val packageName: String,
    val simpleName: String,
    val fieldName: String,
    val extFieldName: String,
    val fieldType: String,
    val fields: List<FieldInfo>,
)
