/*
 * Keeps a document view model's state in private MutableStateFlows and exposes each one read-only
 * through the overridden properties. Each operation launches a coroutine in viewModelScope on
 * Dispatchers.IO, calls the repository, and writes the result (inserted id, affected count,
 * existence check, max number) into the matching flow. Callers issue the call and then observe the
 * flow, because the result arrives after the method has returned. The one exception is
 * insertOrUpdate, which blocks the calling thread while it polls for the new id. The max number is
 * loaded once on construction.
 */
package top.alteria.composeentity.documents.base

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * base view model
 */
open class BaseDocumentViewModel<T : CommonDocumentEntity, T_EXT : CommonDocumentExtEntity<T>,
        DAO : DocumentBaseDAO<T, T_EXT>, R : AbstractDocumentRepository<T, T_EXT, DAO>>(
    repository: R
) : AbstractDocumentViewModel<T, T_EXT, DAO, R>(repository) {

    private val _stateFlow = MutableStateFlow<T?>(null)
    private val _flowList = MutableStateFlow<List<T>>(emptyList())
    private val _stateFlowExt = MutableStateFlow<T_EXT?>(null)
    private val _flowListExt = MutableStateFlow<List<T_EXT>>(emptyList())
    /**
     * Shared by update, delete and updateExt, so it holds the count from whichever of those
     * finished last.
     */
    private val _stateLastActionCount = MutableStateFlow(0)
    /**
     * Written by insert, insertExt and insertOrUpdate alike, so an observer cannot tell which call
     * produced the id.
     */
    private val _stateLastInsertedId = MutableStateFlow(0L)
    private val _stateCheck = MutableStateFlow(0L)
    private val _stateMaxNumber = MutableStateFlow(0L)

    // runs after the state flows exist, so the refresh result is not lost
    init {
        refreshMaxNumber()
    }

    /**
     * Each getter returns the private mutable flow typed as its read-only interface, so only this
     * class can change the values.
     */
    override val stateFlow: StateFlow<T?> get() = _stateFlow
    override val flowList: Flow<List<T>> get() = _flowList
    override val stateFlowExt: StateFlow<T_EXT?> get() = _stateFlowExt
    override val flowListExt: Flow<List<T_EXT>> get() = _flowListExt
    override val lastActionCount: StateFlow<Int> get() = _stateLastActionCount
    override val lastInsertedId: StateFlow<Long> get() = _stateLastInsertedId
    override val check: StateFlow<Long> get() = _stateCheck
    override val maxNumber: StateFlow<Long> get() = _stateMaxNumber





    override fun insert(item: T) {
        viewModelScope.launch(Dispatchers.IO) {
            _stateLastInsertedId.value = repository.insert(item)
        }
    }

    override fun update(item: T) {
        viewModelScope.launch(Dispatchers.IO) {
            _stateLastActionCount.value = repository.update(item)
        }
    }

    override fun delete(item: T) {
        viewModelScope.launch(Dispatchers.IO) {
            _stateLastActionCount.value = repository.delete(item)
        }
    }


    override fun refreshAllExt() {
        viewModelScope.launch(Dispatchers.IO) {
            // Each list the repository emits replaces the previous one whole.
            repository.refreshAllExt().collect {
                _flowListExt.value = it
            }
        }
    }


    override fun checkExist(id: Long) {
        viewModelScope.launch(Dispatchers.IO) {
           _stateCheck.value =  repository.checkExist(id)
        }
    }

    override fun refreshMaxNumber() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                _stateMaxNumber.value = repository.refreshMaxNumber()
            }catch (ex : Exception){}
        }
    }



    override fun saveMovements() {
        TODO("Not yet implemented in childrens")
    }

    override fun insertOrUpdate(item: T) {
        // -1 marks that no id has arrived yet, and the polling loop below stops as soon as the
        // launched insert overwrites it.
        _stateLastInsertedId.value = -1
        viewModelScope.launch(Dispatchers.IO) {
            _stateLastInsertedId.value = repository.insertOrUpdate(item)
        }
        // wait up to about a second for the insert to report its id
        runBlocking {
            withContext(Dispatchers.IO){
                var counter = 1
                // counter runs from 1 to 10, so there are at most ten 100 ms delays; if the id is
                // still -1 after that, the method returns with the marker in place.
                while (counter<11 && _stateLastInsertedId.value==-1L){
                    delay(100)
                    counter += 1
                }
            }
        }


    }

    override fun updateExt(item: T_EXT) {
        viewModelScope.launch(Dispatchers.IO) {
            // Only the linked base entity is written, through the plain update, not through an
            // ext-specific call.
            _stateLastActionCount.value = repository.update(item.link)
        }
    }

    override fun insertExt(item: T_EXT) {
        viewModelScope.launch(Dispatchers.IO) {
            _stateLastInsertedId.value = repository.insertExt(item)
        }
    }

}
