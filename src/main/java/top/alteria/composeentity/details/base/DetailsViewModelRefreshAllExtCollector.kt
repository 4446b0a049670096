package top.alteria.composeentity.details.base

import kotlinx.coroutines.flow.FlowCollector

internal class DetailsViewModelRefreshAllExtCollector(private val viewModel: DetailsViewModel<*, *, *, *>) : FlowCollector<List<*>?> {
    override suspend fun emit(list: List<*>?) {
        viewModel._flowListExt.value = list
        // This sets the same refreshed flag as the base-list collector, so either emission marks
        // the data as refreshed.
        viewModel._isDataRefreshed.value = true
    }
}
