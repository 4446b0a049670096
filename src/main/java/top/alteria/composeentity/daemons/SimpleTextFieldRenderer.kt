/*
 * Renders one single-line outlined text field whose value, error state and callbacks all come from
 * the form view model. Each keystroke goes to updateField before onChange, and the field re-reads
 * formData on recomposition, so the text shown is whatever the view model holds rather than a
 * local copy. A local focus flag turns focus reports into one end-of-editing call per focus loss.
 * One background colour serves every state, and the border switches between the normal and error
 * colours.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation

/**
 * Text field bound to viewModel.formData[fieldName]: typing writes the text with updateField and
 * calls onChange, losing focus calls onEndEditing with the text. An entry in viewModel.errors is
 * shown under the field with errorBorderColor; password types are masked.
 */
@Composable
fun SimpleTextFieldRenderer(
    fieldName: String,
    fieldDescription: BaseDescribeFieldObject,
    viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>,
    keyboardType: KeyboardType,
    labelStyle: TextStyle,
    placeholderStyle: TextStyle,
    textStyle: TextStyle,
    backgroundColor: Color,
    borderColor: Color,
    errorBorderColor: Color,
    shape: Shape,
    modifier: Modifier,
    readOnly: Boolean,
    onChange: (Any) -> Unit,
    onEndEditing: (String) -> Unit
) {
    // A field missing from formData shows as empty, so a missing value and an empty one look the
    // same.
    val text = viewModel.formData[fieldName] ?: ""
    // Any non-null entry both sets isError and adds the message under the field.
    val error = viewModel.errors[fieldName]
    // Only a focus that was held and then lost ends editing, not the first unfocused report.
    var focused by remember { mutableStateOf(false) }
    // Both password types are masked; keyboardType is passed in separately, so masking does not
    // change the keyboard.
    val masked = fieldDescription.fieldType == FieldType.PASSWORD ||
            fieldDescription.fieldType == FieldType.NUMBER_PASSWORD
    OutlinedTextField(
        value = text,
        onValueChange = {
            viewModel.updateField(fieldName, it)
            onChange(it)
        },
        modifier = modifier
            .fillMaxWidth()
            .onFocusChanged {
                // Reads formData again instead of the captured text, so the value reported is the
                // latest one written by updateField.
                if (focused && !it.isFocused) onEndEditing(viewModel.formData[fieldName] ?: "")
                // Updated after the check, so the check sees the previous state: a report of
                // focused then unfocused calls onEndEditing once, while two unfocused reports
                // never call it.
                focused = it.isFocused
            },
        readOnly = readOnly,
        textStyle = textStyle,
        label = { Text(fieldDescription.label, style = labelStyle) },
        placeholder = { Text(fieldDescription.placeholder, style = placeholderStyle) },
        supportingText = if (error != null) {{ Text(error, color = errorBorderColor) }} else null,
        isError = error != null,
        visualTransformation = if (masked) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        shape = shape,
        colors = OutlinedTextFieldDefaults.colors(
            focusedContainerColor = backgroundColor,
            unfocusedContainerColor = backgroundColor,
            errorContainerColor = backgroundColor,
            focusedBorderColor = borderColor,
            unfocusedBorderColor = borderColor,
            errorBorderColor = errorBorderColor
        )
    )
}
