/*
 * Builds two Material 3 confirmation dialogs whose button labels come from LocalizationManager
 * translation keys. SimpleAlertDialog is always composed when called, lets callers relabel or hide
 * each button, and runs confirmation only when both the view model and NavController are non-null.
 * AlertDialogExample is shown only while the view model's _showDialog state is true, and its
 * confirm button sets that state back to false. Both clear the view model's selected lists when
 * the dialog is dismissed by an outside tap or back press.
 */
package top.alteria.composeentity.daemons

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.navigation.NavController
import top.alteria.composeentity.daemons.localization.LocalizationManager

// Simple alert dialog
@Composable
fun SimpleAlertDialog(
    onDismissRequest: () -> Unit,
    onConfirmation: () -> Unit,
    dialogTitle: String,
    dialogText: String,
    icon: ImageVector,
    applicationContext: Context,
    id: Int,
    viewModel: MainViewModel?,
    navController: NavController?,
    confirmButtonText: String? = LocalizationManager.getTranslation("yes"),
    confirmButtonUndertext: String? = LocalizationManager.getTranslation("esc_no_save"),
    dismissButtonText: String? = LocalizationManager.getTranslation("no"),
    dismissButtonUndertext: String? = LocalizationManager.getTranslation("return_and_continue"),
) {
    // Outside taps and back presses run the caller's callback and then clear the selected lists,
    // while the dismiss button below calls only the caller's callback.
    AlertDialog(
        onDismissRequest = {
            onDismissRequest()
            viewModel?.clearAllOfSelectedLists()
        },
        confirmButton = {
            if (confirmButtonText!!.isNotEmpty()) {
                // Passing an empty confirmButtonText leaves the dialog with no confirm button, and
                // a null one throws at the !! check.
                TextButton(
                    onClick = {
                        // Confirmation only runs when both the view model and navigation are available
                        viewModel?.let {
                            navController?.let {
                                onConfirmation()
                            }
                        }
                    },
                    content = {
                        Column {
                            Text(text = confirmButtonText)
                            // A null undertext shows an empty second line, so the button keeps its
                            // two-line layout.
                            Text(text = confirmButtonUndertext ?: "")
                        }
                    }
                )
            }
        },
        dismissButton = {
            if (dismissButtonText!!.isNotEmpty()) {
                // Like the confirm button, an empty dismissButtonText removes this button
                // entirely.
                TextButton(
                    onClick = onDismissRequest,
                    content = {
                        Column {
                            Text(text = dismissButtonText)
                            Text(text = dismissButtonUndertext ?: "")
                        }
                    }
                )
            }
        },
        icon = {
            Icon(icon, contentDescription = "Example Icon")
        },
        title = {
            Text(text = dialogTitle)
        },
        text = {
            Text(text = dialogText)
        }
    )
}

// Dialog shown while the view model's dialog flag is set
@Composable
fun AlertDialogExample(
    onDismissRequest: () -> Unit,
    onConfirmation: () -> Unit,
    dialogTitle: String,
    dialogText: String,
    icon: ImageVector,
    applicationContext: Context,
    id: Int,
    viewModel: MainViewModel,
    navController: NavController
) {
    // The dialog is driven directly by the view model's mutable state, so any writer to
    // _showDialog can open or close it.
    val showDialog = viewModel._showDialog
    // While the flag is false nothing is composed here. Only the confirm button resets the flag,
    // so the dismiss paths rely on the caller's onDismissRequest to hide the dialog.
    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = {
                // Dismiss the dialog when the user clicks outside the dialog or on the back button
                onDismissRequest()
                viewModel.clearAllOfSelectedLists()
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        onConfirmation()
                        showDialog.value = false
                    },
                    content = { Text(text = LocalizationManager.getTranslation("yes")) }
                )
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        onDismissRequest()
                        viewModel.clearAllOfSelectedLists()
                    },
                    content = { Text(text = LocalizationManager.getTranslation("no")) }
                )
            },
            icon = {
                Icon(icon, contentDescription = "Example Icon")
            },
            title = {
                Text(text = dialogTitle)
            },
            text = {
                Text(text = dialogText)
            }
        )
    }
}
