package top.alteria.composeentity.daemons

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import top.alteria.composeentity.daemons.localization.LocalizationManager

/**
 * Lists each field's validation error as "field: message". The button, a tap outside and back all
 * call onDismiss.
 */
@Composable
fun ValidationErrorsDialog(errors: Map<String, String>, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text(LocalizationManager.getTranslation("close")) }
        },
        title = { Text(LocalizationManager.getTranslation("input_errors")) },
        text = {
            Column {
                errors.forEach { (field, message) -> Text("$field: $message") }
            }
        }
    )
}
