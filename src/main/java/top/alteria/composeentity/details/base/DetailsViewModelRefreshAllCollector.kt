package top.alteria.composeentity.details.base

import kotlinx.coroutines.flow.FlowCollector

internal class DetailsViewModelRefreshAllCollector(private val viewModel: DetailsViewModel<*, *, *, *>) : FlowCollector<List<*>?> {
    override suspend fun emit(list: List<*>?) {
        viewModel._flowList.value = list
        // The flag is set only after the list is stored, so watchers of the flag see the new list.
        // A null list is passed through as is.
        viewModel._isDataRefreshed.value = true
    }
}
