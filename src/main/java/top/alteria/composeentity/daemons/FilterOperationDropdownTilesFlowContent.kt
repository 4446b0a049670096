/*
 * Lays out one colour tile per filter operation inside a flow row. Clicking a tile does three
 * things in order: it stores the operation in the shared selected-condition state, hands it to the
 * caller's callback, and sets the shared expanded flag to false.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class FilterOperationDropdownTilesFlowContent(
    private val operations: List<FilterOperation>,
    private val onOperationSelected: (FilterOperation) -> Unit,
    private val selectedCondition: MutableState<FilterOperation>,
    private val expanded: MutableState<Boolean>,
) {

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    operator fun FlowRowScope.invoke() {
        operations.forEach { operation ->
            val displayName = operation.displayName
            // The remember is keyed on both the operation and the callback. If the list holds a
            // different operation at this position, or the callback changes, the click handler is
            // rebuilt rather than kept holding the old operation, which the lambda captures
            // directly.
            val onClick = remember(operation, onOperationSelected) {
                {
                    setFilterOperationDropdownTilesCondition(
                        selectedCondition = selectedCondition,
                        operation = operation
                    )
                    onOperationSelected(operation)
                    setFilterOperationDropdownTilesExpanded(expanded = expanded, false)
                }
            }
            ColorTile(displayName, onClick)
        }
    }
}
