/*
 * Draws the shared top app bar, whose only control is a back button. A press pops the back stack
 * together with mainCustomStack and clears the view model's selected lists. If GlobalContext
 * reports unsaved changes, a confirmation dialog must be accepted first, and accepting it resets
 * the modified flag before popping.
 */
package top.alteria.composeentity.daemons.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.painterResource
import top.alteria.composeentity.daemons.GlobalColors
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.MainViewModel
import top.alteria.composeentity.daemons.NavigationTargets
import top.alteria.composeentity.daemons.SimpleAlertDialog
import top.alteria.composeentity.daemons.mainCustomStack
import top.alteria.composeentity.daemons.popBackStack

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TopCommonBar() {
    // The view model and its navController are read from GlobalContext on each composition; if
    // either is null, the back button does nothing.
    val mainViewModel: MainViewModel? = GlobalContext.mainViewModel
    val navController = mainViewModel?.navController
    // Uses Material3's positional order: the top-area background fills both the normal and the
    // scrolled container, and the text color tints the navigation icon, the title and the actions.
    TopAppBar(colors = TopAppBarColors(GlobalColors.currentPalette.topAreaBackgroundColor,
        GlobalColors.currentPalette.topAreaBackgroundColor,
        GlobalColors.currentPalette.topAreaTextColor,
        GlobalColors.currentPalette.topAreaTextColor,
        GlobalColors.currentPalette.topAreaTextColor
    ), title = {}, navigationIcon = {
        var showEscapeDialog by remember { mutableStateOf(false) }
        IconButton(onClick = {
            if (navController != null) {
                // On the first destination there is no previous entry, so a press is ignored
                // rather than leaving the graph.
                if (navController.previousBackStackEntry != null) {
                    // Unsaved edits divert to the dialog instead of popping; only the direct path
                    // calls NavigationTargets.postpone().
                    if (!GlobalContext.isModified) {
                        popBackStack(navController, mainCustomStack)
                        mainViewModel?.clearAllOfSelectedLists()
                        NavigationTargets.postpone()
                    } else {
                        // The dialog appears on the next recomposition, because this state is
                        // remembered inside the navigationIcon slot.
                        showEscapeDialog = true
                    }
                }
            }
        }) { Icon(painter = painterResource(id = android.R.drawable.ic_menu_revert), contentDescription = "back") }

        if (showEscapeDialog) {
            // First lambda dismisses; second drops the changes, pops (with the custom stack), clears
            // selections, then hides the dialog.
            SimpleAlertDialog({ showEscapeDialog = false }, {
                // The flag is cleared first, so a later back press on another screen is not
                // blocked by these discarded edits.
                GlobalContext.setModified(false)
                navController?.popBackStack(mainCustomStack)
                mainViewModel?.clearAllOfSelectedLists()
                showEscapeDialog = false
            }, "Escape Screen", "Are your sure to escape this screen? All of the changed data will de lost!",
                Icons.Default.Delete, GlobalContext.context, 1, mainViewModel, navController
            )
        }
    }, actions = {
    })
}
