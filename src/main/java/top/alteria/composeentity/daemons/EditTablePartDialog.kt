/*
 * Shows a warning dialog and reports the user's choice through two callbacks. Back presses and
 * outside taps also call onCancel, so the caller should hide the dialog in either callback.
 */
package top.alteria.composeentity.daemons

import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable

@Composable
fun EditTablePartDialog(
    onConfirm: () -> Unit,
    onCancel: () -> Unit,
) {
    // These colours are read from the current palette when the dialog composes. Only the dismiss
    // button uses them; the confirm button keeps Button's default colours.
    val buttonColor = GlobalColors.currentPalette.button
    val buttonTextColor = GlobalColors.currentPalette.buttonText
    AlertDialog(
        onDismissRequest = { onCancel() },
        confirmButton = {
            Button(
                onClick = {
                    onConfirm()
                }) {
                Text(text = "確度")
            }
        },
        dismissButton = {
            Button(
                onClick = { onCancel() },
                colors = ButtonDefaults.buttonColors(
                    backgroundColor = buttonColor, contentColor = buttonTextColor)
            ) {
                Text(text = "取消")
            }
        },
        title = {
            Text(text = "Warning")
        },
        text = { Text(text = "Some thing happen, you are not sure.") }
    )
}
