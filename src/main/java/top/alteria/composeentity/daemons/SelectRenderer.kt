/*
 * Renders a choice field as a clickable label-and-value column that opens a dropdown of
 * fieldDescription.options. The stored value is an id string in formData. The shown choice is
 * found by comparing each option's id, as text, with that string, and a pick writes the id back.
 * Display and storage therefore meet only through the id's text form.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Options are the entities CommonDescribeSelectField collects: an option's id is its BaseEntity.id
 * and its name is its "name" member. The form holds the chosen id; picking an option writes it
 * with updateField and passes the picked entity to onChange and onEndEditing.
 */
@Composable
fun SelectRenderer(
    fieldName: String,
    fieldDescription: BaseDescribeFieldObject,
    viewModel: BaseFormVM<Any, Any>,
    readOnly: Boolean,
    onChange: (Any) -> Unit,
    onEndEditing: (Any) -> Unit
) {
    // Whether the dropdown is open; a pick or a dismiss clears it.
    var expanded by remember { mutableStateOf(false) }
    // Falls back to the option's own toString when its "name" member yields null.
    val optionName = { option: Any -> (FieldDelegate(option)["name"] ?: option).toString() }
    // Each option must be a BaseEntity, as the cast requires. A stored id that matches no option
    // leaves selected null, and the placeholder is shown.
    val selected = fieldDescription.options.firstOrNull {
        (it as BaseEntity).id.toString() == viewModel.formData[fieldName]
    }
    Box {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(enabled = !readOnly) { expanded = true }
                .padding(8.dp)
        ) {
            Text(fieldDescription.label, style = fieldDescription.labelStyleView)
            Text(
                selected?.let(optionName) ?: fieldDescription.placeholder,
                style = fieldDescription.valueStyleView
            )
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Each item runs updateField, onChange and onEndEditing in that order and then closes
            // the menu; the form keeps only the id while both callbacks get the whole entity.
            fieldDescription.options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(optionName(option)) },
                    onClick = {
                        viewModel.updateField(fieldName, (option as BaseEntity).id)
                        onChange(option)
                        onEndEditing(option)
                        expanded = false
                    }
                )
            }
        }
    }
}
