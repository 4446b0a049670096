/*
 * Builds one dropdown menu entry per filter operation inside a column. Picking an entry does three
 * things in order: it stores the operation in the shared selected-condition state, passes it to
 * the caller's callback, and closes the menu by setting the shared expanded flag to false.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class FilterOperationDropdownCommonMenu(
    private val operations: List<FilterOperation>,
    private val onOperationSelected: (FilterOperation) -> Unit,
    private val selectedCondition: MutableState<FilterOperation>,
    private val expanded: MutableState<Boolean>,
) {

    @Composable
    operator fun ColumnScope.invoke() {
        operations.forEach { operation ->
            val selected = remember(onOperationSelected) {
                { it: FilterOperation ->
                    setFilterOperationDropdownCommonCondition(
                        selectedCondition = selectedCondition,
                        operation = it
                    )
                    onOperationSelected(it)
                    setFilterOperationDropdownCommonExpanded(expanded = expanded, false)
                }
            }
            DropdownMenuItem(
                operation,
                selected
            )
        }
    }
}
