/*
 * Renders one date field of a form: a row with the field's label and formatted value beside a
 * calendar button, plus a picker dialog while showDialog is set. The value travels as millis text
 * in viewModel.formData. The picker is rebuilt whenever that text parses to a different number, so
 * its starting day follows the stored value. A pick goes back through updateField before onChange
 * is told.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Shows the millis held in viewModel.formData[fieldName] as a date (or date and time) and opens
 * SimpleDataPickerDialog from the button; the picked millis are written with updateField and
 * passed to onChange. With no day picked, OK returns the field's current value (now if empty).
 */
@Composable
fun PeakDateTime(
    fieldName: String,
    fieldDescription: BaseDescribeFieldObject,
    viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,
    withTime: Boolean,
    readOnly: Boolean,
    onChange: (Any) -> Unit
) {
    // Null when the field is absent or is not a whole number such as "abc"; the row then shows the
    // placeholder instead of a date.
    val millis = viewModel.formData[fieldName]?.toLongOrNull()
    // Keyed on millis, so a new stored value recreates the picker seeded with that value; with no
    // value it starts at the current time.
    val picker = remember(millis) { SimpleDataPickerDialog(millis ?: System.currentTimeMillis()) }
    // Not keyed on millis, so an open dialog stays open when the stored value changes underneath
    // it.
    var showDialog by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(fieldDescription.label, color = GlobalColors.currentPalette.text)
            Text(
                millis?.let { picker.millisToFormattedTime(it, withTime) } ?: fieldDescription.placeholder,
                color = GlobalColors.currentPalette.text
            )
        }
        // readOnly only disables this button, which leaves no way to open the dialog while the
        // field is read-only.
        IconButton(onClick = { showDialog = true }, enabled = !readOnly) {
            Icon(Icons.Filled.DateRange, contentDescription = fieldDescription.label)
        }
    }
    // onDateSelected here does not clear showDialog; only onDismiss does, so the dialog stays
    // composed until then.
    if (showDialog) {
        picker.MyDatePickerDialog(
            onDateSelected = { _, selectedMillis ->
                viewModel.updateField(fieldName, selectedMillis)
                onChange(selectedMillis)
            },
            onDismiss = { showDialog = false },
            withTime = withTime
        )
    }
}
