/*
 * Builds the bottom action bar shared across screens: a back button, a divider, then add, edit and
 * delete buttons that appear only when the matching GlobalState flags are set. Back goes straight
 * home, or first asks through a local confirmation dialog when GlobalContext.isModified is true.
 * Add and edit call navigate with the view model's navController, the shared mainCustomStack and
 * the view model's anyUI. Delete only sets the view model's _showDialog state; the next
 * composition then shows the delete confirmation, whose confirm action is commonDelete.
 */
package top.alteria.composeentity.daemons.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomAppBar
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.KeyboardReturn
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import top.alteria.composeentity.daemons.AlertDialogExample
import top.alteria.composeentity.daemons.BaseUI
import top.alteria.composeentity.daemons.GlobalColors
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.GlobalState
import top.alteria.composeentity.daemons.SelfNav
import top.alteria.composeentity.daemons.SimpleAlertDialog
import top.alteria.composeentity.daemons.VerticalDivider
import top.alteria.composeentity.daemons.commonDelete
import top.alteria.composeentity.daemons.localization.LocalizationManager
import top.alteria.composeentity.daemons.mainCustomStack
import top.alteria.composeentity.daemons.navigate

/**
 * Reads its dependencies from GlobalContext and GlobalState on each composition instead of taking
 * parameters, so everything but the two dialog flags lives outside this function.
 */
@Composable
fun BottomCommonBar() {
    // whenever GlobalState.showAddButton changes, we change buttonsLastChanged
    var buttonsLastChanged by remember { mutableStateOf(GlobalState.lastChanged) }
    // The effect is keyed on showAddButton, so it restarts whenever that flag changes and copies
    // GlobalState.lastChanged into local state; the bare read of buttonsLastChanged below
    // subscribes this scope to that change.
    LaunchedEffect(GlobalState.showAddButton) {
        buttonsLastChanged = GlobalState.lastChanged
    }
    // it means this part will be recompose when buttonsLastChanged changes
    // so user can see the show/hide of buttons correctly
    buttonsLastChanged
    // Both may be null; the view model is reached only through safe calls, so with no view model
    // the bar still draws but its actions do nothing.
    val mainViewModel = GlobalContext.mainViewModel
    val navController = mainViewModel?.navController
    val context = GlobalContext.context
    // Local state, so the escape dialog belongs to this bar instance and resets if the bar leaves
    // composition.
    val showHomeDialog = remember { mutableStateOf(false)}
    BottomAppBar(
        modifier = Modifier
            .padding(WindowInsets.navigationBars.asPaddingValues())
            .background(GlobalColors.currentPalette.bottomAreaBackgroundColor),
        backgroundColor = GlobalColors.currentPalette.bottomAreaBackgroundColor,
        contentColor = GlobalColors.currentPalette.bottomAreaTextColor
    )
        {
            // dialog window for question if user really want to delete
            val showDialog = mainViewModel?._showDialog
            // The delete dialog depends on a flag held in the view model, not here, so any code
            // that sets _showDialog can open it.
            if (showDialog?.value == true) {
                // show Dialog window for delete
                if (mainViewModel !== null) {
                    // Dismissing hides the dialog and clears every selected list in the view
                    // model, so a cancelled delete leaves nothing selected; confirming runs
                    // commonDelete.
                    AlertDialogExample(
                        onDismissRequest = {
                            showDialog?.value = false
                            mainViewModel.clearAllOfSelectedLists()
                        },
                        onConfirmation = commonDelete,
                        dialogTitle = LocalizationManager.getTranslation("dialogDeleteTitle"),
                        dialogText = LocalizationManager.getTranslation("dialogDeleteText"),
                        icon = Icons.Default.Delete,
                        applicationContext = context,
                        id = 1,
                        mainViewModel,
                        navController!!
                    )
                }
            } else {
                // Reached only when the flag is not true; it writes false, and does nothing when
                // there is no view model.
                showDialog?.value = false
            }

            // back, escape from region without saveing current input data
            IconButton(
                onClick = {
                    if (!GlobalContext.isModified) {
                        // Clearing mainCustomStack after going home empties the same stack that
                        // the add and edit buttons pass to navigate.
                        mainViewModel?.navigateToHome()
                        mainCustomStack.clear()
                    } else {
                        // Unsaved changes block leaving at once; the user must confirm in the
                        // dialog below.
                        showHomeDialog.value = true
                    }
                },
            ) {
                Icon(
                    imageVector = Icons.AutoMirrored.Outlined.KeyboardReturn,
                    contentDescription = null
                )
            }
            if (showHomeDialog.value) {
                // Confirming does the same as the unmodified back path, then hides the dialog;
                // dismissing only hides it.
                SimpleAlertDialog(
                    onDismissRequest = {
                        showHomeDialog.value = false
                    },
                    onConfirmation = {
                        mainViewModel?.navigateToHome()
                        mainCustomStack.clear()
                        showHomeDialog.value = false
                    },
                    dialogTitle = "Escape Screen",
                    dialogText = "Are your sure to escape this screen? All of the changed data will de lost!",
                    icon = Icons.Default.Delete,
                    applicationContext = context,
                    id = 1,
                    viewModel = mainViewModel,
                    navController = navController
                )
            }
            // Divides the back button from the buttons that act on the current screen's data.
            VerticalDivider()

            // Each action button is composed only while its GlobalState flag is true when the bar
            // is composed.
            if (GlobalState.showAddButton) {
                IconButton(
                    onClick = {
                        if (navController != null) {
                            // With a null navController the click does nothing.
                            navigate(navController, SelfNav.add, mainCustomStack, mainViewModel?.anyUI as BaseUI)
                        }
                    },

                    ) {
                    Icon(
                        Icons.Default.Add,
                        contentDescription = null
                    )
                }
            }
            // Edit, like add, navigates only when navController is non-null.
            if (GlobalState.showEditButton) {
                IconButton(
                    onClick = {
                        // before calling edit, we say whom at which step we came from here
                        mainViewModel?.stepFromMainscreenEdit = false
                        if (navController != null) {
                            // stepFromMainscreenEdit is set to false before navigating, so code
                            // that reads it after this navigation sees false.
                            navigate(navController, SelfNav.edit, mainCustomStack, mainViewModel?.anyUI as BaseUI)
                        }
                    },
                ) {
                    Icon(
                        Icons.Filled.Edit,
                        contentDescription = null
                    )
                }
            }
            // The click only sets the shared flag; on the next composition the check near the top
            // of the bar shows the delete confirmation.
            if (GlobalState.showDeleteButton) {
                IconButton(
                    onClick = {
                        // so we can see the delete dialog
                        showDialog?.value = true
                    },
                ) {
                    Icon(
                        Icons.Filled.Delete,
                        contentDescription = null
                    )
                }
            }
        }
}
