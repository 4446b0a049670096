/*
 * Reads and writes the MutableState objects owned by the dropdown. The Common and Tiles versions
 * do the same thing. Each write through .value recomposes whatever read that state.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.MutableState

// State accessors used by the FilterOperationDropdown* pieces; FilterOperationDropdown owns the state.
fun filterOperationDropdownCommonCondition(selectedCondition: MutableState<FilterOperation>): FilterOperation =
    selectedCondition.value

/**
 * Changes the text on the button at once, because the button reads this same state.
 */
fun setFilterOperationDropdownCommonCondition(selectedCondition: MutableState<FilterOperation>, operation: FilterOperation) {
    selectedCondition.value = operation
}

/**
 * Passing false closes the menu, and passing true opens it.
 */
fun setFilterOperationDropdownCommonExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}

fun filterOperationDropdownTilesCondition(selectedCondition: MutableState<FilterOperation>): FilterOperation =
    selectedCondition.value

fun setFilterOperationDropdownTilesCondition(selectedCondition: MutableState<FilterOperation>, operation: FilterOperation) {
    selectedCondition.value = operation
}

fun setFilterOperationDropdownTilesExpanded(expanded: MutableState<Boolean>, value: Boolean) {
    expanded.value = value
}
