/*
 * Supplies the column content of the tiles dropdown as a full-width flow row. Its children come
 * from FilterOperationDropdownTilesFlowContent. All four constructor values are passed through
 * unchanged, so the tiles share the caller's selected-condition and expanded state.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class FilterOperationDropdownTilesMenu(
    private val operations: List<FilterOperation>,
    private val onOperationSelected: (FilterOperation) -> Unit,
    private val selectedCondition: MutableState<FilterOperation>,
    private val expanded: MutableState<Boolean>,
) {

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun ColumnScope.invoke() {
        // Tiles wrap onto new lines when the width runs out. Tiles within a line are spaced 8 dp
        // apart, and the whole block has 8 dp of padding around it.
        FlowRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(all = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            with(
                FilterOperationDropdownTilesFlowContent(
                    operations = operations,
                    onOperationSelected = onOperationSelected,
                    selectedCondition = selectedCondition,
                    expanded = expanded
                )
            ) {
                // The content's invoke is an extension on FlowRowScope. The with block supplies
                // the content object, and the FlowRow receiver must be named explicitly to call
                // it.
                this@FlowRow.invoke()
            }
        }
    }
}
