/*
 * Describes one form field: its name and type, choice options, which screens show it, list and
 * view text styles, label and placeholder, sort and read-only flags, a change callback, and a
 * composable render that works against the form view model.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

interface BaseDescribeFieldObject {

    val fieldName: String
    val fieldType: FieldType

    var options: List<Any>
    var optionsExt: List<Any>

    var renderInAddEdit: Boolean
    var renderInView: Boolean
    var renderInList: Boolean

    @Composable
    fun render(myViewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>)

    var labelStyleList : TextStyle
    var valueStyleList : TextStyle

    var labelStyleView : TextStyle
    var valueStyleView : TextStyle

    val label: String
    val placeholder: String

    var useForSort: Boolean
    var readOnly: Boolean

    var onChange: (Any) -> Unit
}
