/*
 * Filter field for a between condition over two underlying fields, a start and an end. Only the
 * start field is passed to the parent ConditionField; fieldEnd and valueField2Name are kept solely
 * in this class. Its render draws nothing itself.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle

/**
 * The condition defaults to FilterOperation.Between, built from two fresh Any() objects and false,
 * and fieldType defaults to FILTER. The field is rendered in add/edit and view screens but not in
 * lists.
 */
class BetweenConditionField(    
    override var labelStyleList : TextStyle = TextStyle.Default,
    override var valueStyleList : TextStyle = TextStyle.Default,
    override var labelStyleView : TextStyle = TextStyle.Default,
    override var valueStyleView: TextStyle = TextStyle.Default,

    override var state: Boolean,
    override var condition: FilterOperation = FilterOperation.Between(Any(), Any(), false),
    val fieldStart: BaseDescribeFieldObject,    
    val fieldEnd: BaseDescribeFieldObject,    
    override val fieldName: String,    
    val valueField2Name: String,
    override val fieldType: FieldType = FieldType.FILTER,
    override val label: String,
    override val placeholder: String = "",
    override var options: List<Any> = emptyList(),
    override var optionsExt: List<Any> = emptyList(),
    override var renderInAddEdit: Boolean = true,
    override var renderInView: Boolean = true,
    override var renderInList: Boolean = false,
    override var onChange: (Any) -> Unit = {  }
) : ConditionField(
    labelStyleList, valueStyleList, labelStyleView, valueStyleView, state, condition, fieldStart, fieldName,    fieldType, label, placeholder, options, optionsExt, renderInAddEdit, renderInView, renderInList, onChange){

    // Renders nothing
    @Composable
    override fun render(myViewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>) {
    }

}
