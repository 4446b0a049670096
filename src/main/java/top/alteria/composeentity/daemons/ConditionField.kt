package top.alteria.composeentity.daemons

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * A filter condition on fieldName: state switches it on or off, condition is the operation, and
 * valueField is the field whose value the condition compares with. filterFieldsToJson reads state
 * and condition, so render keeps both (and condition.isOn) in step with what the user picks.
 */
open class ConditionField(
    override var labelStyleList: TextStyle = TextStyle.Default,
    override var valueStyleList: TextStyle = TextStyle.Default,
    override var labelStyleView: TextStyle = TextStyle.Default,
    override var valueStyleView: TextStyle = TextStyle.Default,
    state: Boolean,
    condition: FilterOperation,
    open val valueField: BaseDescribeFieldObject,
    override val fieldName: String,
    override val fieldType: FieldType = FieldType.FILTER,
    override val label: String,
    override val placeholder: String = "",
    override var options: List<Any> = emptyList(),
    override var optionsExt: List<Any> = emptyList(),
    override var renderInAddEdit: Boolean = true,
    override var renderInView: Boolean = true,
    override var renderInList: Boolean = false,
    override var onChange: (Any) -> Unit = { }
) : BaseDescribeField() {
    // Compose state, so the switch and the dropdown follow values set from outside as well.
    open var state: Boolean by mutableStateOf(state)
    open var condition: FilterOperation by mutableStateOf(condition)

    @Composable
    override fun render(myViewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>) {
        // Between needs a second value field, so it belongs to BetweenConditionField.
        val operations = remember {
            listOf(
                FilterOperation.Equals(Any()), FilterOperation.NotEquals(Any()),
                FilterOperation.GreaterThan(Any()), FilterOperation.LessThan(Any()),
                FilterOperation.GreaterThanOrEqual(Any()), FilterOperation.LessThanOrEqual(Any()),
                FilterOperation.Like(""), FilterOperation.InList(emptyList()), FilterOperation.NotInList(emptyList())
            )
        }
        Column(modifier = Modifier.fillMaxWidth().padding(4.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(label, style = labelStyleView, color = GlobalColors.currentPalette.text, modifier = Modifier.weight(1f))
                Switch(checked = state, onCheckedChange = {
                    state = it
                    condition.isOn = it
                    onChange(condition)
                })
                FilterOperationDropdown(operations, condition) {
                    it.isOn = state
                    condition = it
                    onChange(it)
                }
            }
            valueField.render(myViewModel)
        }
    }
}
