/*
 * Draws one boolean form field as a single row, with the label on the left and a switch on the
 * right. The stored value is text, so the switch is on only when the form data holds exactly
 * "true". Any other value, including a missing key or "True", shows it off. Setting readOnly
 * disables the switch but leaves it visible.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

/**
 * A labelled switch bound to myViewModel.formData[fieldName]; toggling writes "true" or "false"
 * with updateField and passes the new Boolean to onChange.
 */
@Composable
fun BooleanRenderer(
    fieldName: String,
    fieldDescription: BaseDescribeFieldObject,
    myViewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,
    labelStyle: TextStyle,
    controlModifier: Modifier,
    rowModifier: Modifier,
    rowBackgroundColor: Color,
    switchCheckedColor: Color,
    switchUncheckedColor: Color,
    modifier: Modifier,
    readOnly: Boolean,
    onChange: (Any) -> Unit
) {
    // The caller's rowModifier comes first, and the background is set before the padding, so the
    // 4dp padding area is coloured too.
    Row(
        modifier = rowModifier
            .fillMaxWidth()
            .background(rowBackgroundColor)
            .padding(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the label all the width the switch leaves, which pushes the switch to
        // the row's end.
        Text(fieldDescription.label, style = labelStyle, modifier = Modifier.weight(1f))
        // The shared controlModifier is applied before the per-field modifier, and only the track
        // colours are overridden.
        Switch(
            checked = myViewModel.formData[fieldName] == "true",
            onCheckedChange = {
                myViewModel.updateField(fieldName, it.toString())
                onChange(it)
            },
            modifier = controlModifier.then(modifier),
            enabled = !readOnly,
            colors = SwitchDefaults.colors(
                checkedTrackColor = switchCheckedColor,
                uncheckedTrackColor = switchUncheckedColor
            )
        )
    }
}
