/*
 * Holds the selection and the open or closed flag as local Compose state. Helper objects draw the
 * button text and the menu body, and receive these states. The style flag is read on each
 * composition. The button and the menu check it once each, so they always use the same style.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * A button showing the selected operation that opens a menu of operations, in the common (a list)
 * or tiles style by GlobalContext.dropdownMenyStyle. Picking one stores it, passes it to
 * onOperationSelected and closes the menu.
 */
@Composable
fun FilterOperationDropdown(
    operations: List<FilterOperation>,
    selected: FilterOperation,
    onOperationSelected: (FilterOperation) -> Unit
) {
    // Keyed on selected, so a new operation from the caller resets the shown choice. While
    // selected stays the same, a pick made here stays shown.
    val selectedCondition = remember(selected) { mutableStateOf(selected) }
    // Starts closed. Only the button opens the menu.
    val expanded = remember { mutableStateOf(false) }
    val tiles = GlobalContext.dropdownMenyStyle == DropdownMenuStyles.TILES
    Box {
        Button(
            onClick = { expanded.value = true },
            colors = ButtonDefaults.buttonColors(containerColor = GlobalColors.currentPalette.button)
        ) {
            if (tiles) {
                // The helper's invoke runs in the Button's content scope, so its text is laid out
                // as the button's content.
                with(FilterOperationDropdownTilesButtonText(selectedCondition)) { this@Button.invoke() }
            } else {
                with(FilterOperationDropdownCommonButtonText(selectedCondition)) { this@Button.invoke() }
            }
        }
        // Tapping outside the menu or pressing back closes it without changing the selection.
        DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
            if (tiles) {
                // The same selection and expanded states are passed on, so the helper can change
                // the shown operation and close the menu.
                with(FilterOperationDropdownTilesMenu(operations, onOperationSelected, selectedCondition, expanded)) {
                    this@DropdownMenu.invoke()
                }
            } else {
                with(FilterOperationDropdownCommonMenu(operations, onOperationSelected, selectedCondition, expanded)) {
                    this@DropdownMenu.invoke()
                }
            }
        }
    }
}
