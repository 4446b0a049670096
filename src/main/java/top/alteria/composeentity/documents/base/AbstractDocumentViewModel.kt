/*
 * Defines what a document view model exposes: StateFlows and Flows for the current document and
 * its ext form, the lists, the action count, the last inserted id, the existence check and the
 * largest number. Every method returns Unit, so callers can see the outcome of a call only through
 * these flows. The repository is held as a protected value that subclasses can use.
 */
package top.alteria.composeentity.documents.base

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

abstract class AbstractDocumentViewModel<
        T : CommonDocumentEntity,
        T_EXT : CommonDocumentExtEntity<T>,
        DAO : DocumentBaseDAO<T, T_EXT>,
        R: AbstractDocumentRepository<T, T_EXT, DAO>>(
    protected val repository: R
) : ViewModel() {

    abstract val stateFlow: StateFlow<T?>
    abstract val flowList: Flow<List<T>>
    abstract val lastActionCount: StateFlow<Int>
    abstract val lastInsertedId: StateFlow<Long>
    abstract val check: StateFlow<Long?>
    abstract val maxNumber: StateFlow<Long?>

    abstract fun insert(item: T)
    abstract fun update(item: T)
    abstract fun delete(item: T)

    abstract val stateFlowExt: StateFlow<T_EXT?>
    abstract val flowListExt: Flow<List<T_EXT>>

    abstract fun insertExt(item: T_EXT)
    abstract fun updateExt(item: T_EXT)
    abstract fun refreshAllExt()

    abstract fun checkExist(id: Long)
    abstract fun insertOrUpdate(item: T)
    abstract fun refreshMaxNumber()
    abstract fun saveMovements()
}
