package top.alteria.composeentity.details.base

import android.util.Log
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.BaseDetailsEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.SuperTopViewModel
import top.alteria.composeentity.daemons.updateEntityFromMap

/**
 * View model of a table part: the lines of one parent (hat) row.
 */
open class DetailsViewModel<T : BaseDetailsEntity, T_EXT : BaseEntityExt<T>, DAO : CeSuperTopDAO<T, T_EXT>, R : DetailsRepository<T, T_EXT, DAO>>(
    repository: R
) : SuperTopViewModel<T, T_EXT, DAO, R>(repository) {

    /**
     * The parent row id; set through setHatID, which keeps the repository's parentId the same.
     */
    var hatID: Long = 0L
        private set

    fun setHatID(parentId: Long, from: String) {
        Log.d("PARENT_ID", "-- DetailsViewModel setHatID($parentId) $from")
        hatID = parentId
        repository.parentId = parentId
    }

    /**
     * Hook run after saveForm has saved a line; subclasses override it.
     */
    open suspend fun onPost() {
        Log.d("ON_POST", "DetailsViewModel.onPost() hatID = $hatID")
    }

    override fun refreshAll() {
        resetDataRefreshed()
        refreshAllJob?.cancel()
        refreshAllJob = viewModelScope.launch(Dispatchers.IO) {
            repository.refreshAll().collect(DetailsViewModelRefreshAllCollector(this@DetailsViewModel))
        }
    }

    override fun refreshAllExt() {
        resetDataRefreshed()
        _flowListExt.value = listOf()
        refreshAllExtJob?.cancel()
        refreshAllExtJob = viewModelScope.launch(Dispatchers.IO) {
            repository.refreshAllExt().collect(DetailsViewModelRefreshAllExtCollector(this@DetailsViewModel))
        }
    }

    /**
     * Copies the form into the line and saves it as SuperTopViewModel.saveForm does, then runs the
     * onPost hook once the save has reported its id (at most 5 seconds later).
     */
    override fun saveForm() {
        viewModelScope.launch(Dispatchers.IO) {
            val sfv = stateFlow.value ?: return@launch
            updateEntityFromMap(sfv, formData)
            // insertOrUpdate sets lastInsertedId to -1 before it launches the save.
            insertOrUpdate(sfv)
            withTimeoutOrNull(5000) { lastInsertedId.first { it != -1L } }
            launch(block = DetailsViewModelSaveFormLambda(this@DetailsViewModel))
        }
    }
}
