package top.alteria.composeentity.details.base

import kotlinx.coroutines.flow.FlowCollector
import top.alteria.composeentity.daemons.BaseDetailsEntity

internal class DetailsViewModelRefreshAllCollector<T : BaseDetailsEntity>(private val viewModel: DetailsViewModel<T, *, *, *>) : FlowCollector<List<T>> {
    override suspend fun emit(list: List<T>) {
        viewModel._flowList.value = list
        // The flag is set only after the list is stored, so watchers of the flag see the new list.
        viewModel._isDataRefreshed.value = true
    }
}
