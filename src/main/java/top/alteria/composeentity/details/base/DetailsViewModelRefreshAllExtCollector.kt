/*
 * Collects each ext list that DetailsViewModel.refreshAllExt emits: the list goes into
 * _flowListExt first, and only then is _isDataRefreshed set, so watchers of the flag see the new
 * list.
 */
package top.alteria.composeentity.details.base

import kotlinx.coroutines.flow.FlowCollector
import top.alteria.composeentity.daemons.BaseDetailsEntity
import top.alteria.composeentity.daemons.BaseEntityExt

internal class DetailsViewModelRefreshAllExtCollector<T : BaseDetailsEntity, T_EXT : BaseEntityExt<T>>(private val viewModel: DetailsViewModel<T, T_EXT, *, *>) : FlowCollector<List<T_EXT>> {
    override suspend fun emit(list: List<T_EXT>) {
        viewModel._flowListExt.value = list
        viewModel._isDataRefreshed.value = true
    }
}
