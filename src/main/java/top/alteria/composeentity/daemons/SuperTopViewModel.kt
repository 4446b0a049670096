/*
 * Holds one entity, its extended form and lists of each in StateFlows, and forwards create, update
 * and delete calls to the repository on the IO dispatcher inside viewModelScope. Each write stores
 * the returned id or row count, reloads the extended item through refreshSingleExt and clears
 * GlobalContext's modified flag. List refreshes collect repository flows, and each new refresh
 * cancels the job before it. Form editing keeps field values as strings in a snapshot map;
 * validateForm fills errors, and saveForm writes the map into the entity set by
 * stateFlowInitialize and saves it through insertOrUpdate.
 */
package top.alteria.composeentity.daemons

import android.util.Log
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import top.alteria.composeentity.core.CeSuperTopDAO

open class SuperTopViewModel<T : BaseEntity, T_EXT : BaseEntityExt<T>, DAO : CeSuperTopDAO<T, T_EXT>, R : SuperTopRepository<T, T_EXT, DAO>>(
    open val repository: R
) : ViewModel(), BaseFormVM<T, T_EXT> {


    /**
     * Compose state read by the UI. updateView(null) resets it to 0, and updateView() adds one, so
     * a value of 5 becomes 6 and forces a new value even when the data itself is unchanged.
     */
    override var viewCounter = mutableStateOf(0L)
    override fun updateView(value: Long?) {
        viewCounter.value = value ?: 0L
    }
    override fun updateView() {
        viewCounter.value = viewCounter.value + 1
    }


    /**
     * Set to false when refreshAllExt starts and to true on each list it receives.
     * resetDataRefreshed lets a screen clear it after reacting.
     */
    val _isDataRefreshed = MutableStateFlow(false)
    fun isDataRefreshed(): StateFlow<Boolean> = _isDataRefreshed
    fun resetDataRefreshed() {
        _isDataRefreshed.value = false
    }

    // Фильтр передается в репозиторий, собственное значение не меняется
    override var filter: Filter = Filter()
        set(value) {
            repository.filter = value
        }

    protected val _stateFlow: MutableStateFlow<T?> = MutableStateFlow(null)
    val _flowList: MutableStateFlow<List<T>> = MutableStateFlow(listOf<T>())

    protected val _stateFlowExt: MutableStateFlow<T_EXT?> = MutableStateFlow(null)
    val _flowListExt: MutableStateFlow<List<T_EXT>> = MutableStateFlow(listOf<T_EXT>())

    /**
     * Row count returned by the last update, updateExt or delete.
     */
    val _stateLastActionCount = MutableStateFlow(0)
    /**
     * Starts at 0. Insert paths set it to -1 while they are pending, then set it to the id the
     * repository returns.
     */
    protected val _stateLastInsertedId = MutableStateFlow<Long>(0L)
    /**
     * Holds the Long returned by repository.checkExist for the last id checked.
     */
    protected val _stateCheck: MutableStateFlow<Long> = MutableStateFlow(0L)
    protected open val _stateMaxNumber: MutableStateFlow<Long> = MutableStateFlow(0L)

    override var isInitialized: Boolean = false

    init {
        Log.d("NO_VALUE", "--- View Model Created")
        isInitialized = false
    }

    override fun stateFlowInitialize(item: T) {
        _stateFlow.value = item
    }

    override val stateFlow: StateFlow<T?>
        get() = _stateFlow

    override val flowList: Flow<List<T>>
        get() = _flowList

    override val stateFlowExt: StateFlow<T_EXT?>
        get() = _stateFlowExt

    override val flowListExt: Flow<List<T_EXT>>
        get() = _flowListExt

    open val lastActionCount: StateFlow<Int>
        get() = _stateLastActionCount

    override val lastInsertedId: StateFlow<Long>
        get() = _stateLastInsertedId

    override fun setListExt(list: List<T_EXT>) {
        _flowListExt.value = list
    }

    override fun setList(list: List<T>) {
        _flowList.value = list
    }

    open val check: StateFlow<Long>
        get() = _stateCheck



    /**
     * This returns as soon as the coroutine is launched, so the caller does not wait for the
     * database. Any exception is logged and swallowed. If repository.insert throws, lastInsertedId
     * stays at -1.
     */
    override suspend fun insert(item: T) {
        // Запускаем корутину в области видимости ViewModel
        viewModelScope.launch(Dispatchers.IO) {
            // Передаем выполнение suspend-метода в нашу launch()-корутину
            try {
                // A StateFlow does not emit a value equal to its current one. Passing through -1
                // therefore makes observers see a change even when the new id equals the previous
                // one.
                _stateLastInsertedId.value = -1
                _stateLastInsertedId.value = repository.insert(item)
                Log.d("STRING_ID","******* Details  override fun insert(item: T) (_stateLastInsertedId.value = ${_stateLastInsertedId.value})")
                _stateFlowExt.value = repository.refreshSingleExt(_stateLastInsertedId.value)
                try {
                    Log.d("STRING_ID","Details  override fun insert(item: T) (_stateFlowExt.value.id = ${_stateFlowExt.value?.link?.id}) ")
                } catch (e: Exception) {
                    Log.d("STRING_ID","Details  override fun insert(item: T) (_stateFlowExt.value.id = null)",e)
                }
                // The modified flag is cleared only when both the insert and the reload succeed.
                GlobalContext.setModified(false)
            } catch (e: Exception) {
                Log.e("STRING_ID", "Error in insert(item: T): ${e.localizedMessage}", e)
            }
        }
    }

    /**
     * Runs in the caller's coroutine and leaves all state flows untouched. Failures are only
     * logged.
     */
    override suspend fun simpleInsert(item: T) {
        try {
            repository.insert(item)
        } catch (e: Exception) {
            Log.e("SIMPLE_INSERT_ERROR", "Error in insert(item: T): ${e.localizedMessage}", e)
        }
    }



    /**
     * Unlike insert, there is no try/catch here, so a repository exception ends the launched
     * coroutine. The item is reloaded by its own id.
     */
    override suspend fun update(item: T) {
        // Запускаем корутину в области видимости ViewModel
        viewModelScope.launch(Dispatchers.IO) {
            // Передаем выполнение suspend-метода в нашу launch()-корутину
            _stateLastActionCount.value = repository.update(item)

            _stateFlowExt.value = repository.refreshSingleExt(item.id)
            GlobalContext.setModified(false)
            Log.d("UPDATE_STVM", "Updated ${item} in count ${_stateLastActionCount.value}")

        }
    }



    /**
     * After the delete, both lists are reloaded. Each refresh cancels any collection it started
     * earlier.
     */
    override suspend fun delete(item: T) {
        // Запускаем корутину в области видимости ViewModel
        viewModelScope.launch(Dispatchers.IO) {
            // Передаем выполнение suspend-метода в нашу launch()-корутину
            _stateLastActionCount.value = repository.delete(item)
            GlobalContext.setModified(false)
            this@SuperTopViewModel.refreshAll()
            this@SuperTopViewModel.refreshAllExt()
        }
    }


    // The running collections of refreshAll and refreshAllExt; each new refresh cancels the one
    // before, so an older list never replaces a newer one.
    protected var refreshAllJob: Job? = null
    protected var refreshAllExtJob: Job? = null

    /**
     * The extended list is emptied before the new collection starts, so observers see an empty
     * list until the first emission. Every later emission of the repository flow replaces the list
     * again.
     */
    override fun refreshAllExt() {
        resetDataRefreshed()
        _flowListExt.value = listOf()
        refreshAllExtJob?.cancel()
        refreshAllExtJob = viewModelScope.launch(Dispatchers.IO) {
            val flowExt = repository.refreshAllExt()
            flowExt.collect { value ->
                _flowListExt.value = value
                _isDataRefreshed.value = true
            }
        }
    }

    /**
     * Unlike refreshAllExt, this keeps the current list visible and does not touch the refreshed
     * flag.
     */
    override fun refreshAll() {
        refreshAllJob?.cancel()
        refreshAllJob = viewModelScope.launch(Dispatchers.IO) {
            val flow = repository.refreshAll()
            flow.collect { value ->
                _flowList.value = value
            }
        }
    }



    open fun checkExist(id: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            _stateCheck.value = repository.checkExist(id)
        }
    }

    /**
     * Set to the reloaded extended item after a successful insertOrUpdate.
     */
    override var anyItem: BaseEntityExt<T>? = null

    override suspend fun insertOrUpdate(item: T) {
        // Запускаем корутину в области видимости ViewModel
        Log.d("DOCUMENTS_RENDERING", "viewModel.insertOrUpdate : $item")
        // This is set on the caller's thread before the launch, so observers see the pending state
        // at once. On failure it stays at -1.
        _stateLastInsertedId.value = -1
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Передаем выполнение suspend-метода в нашу launch()-корутину
                Log.d("DOCUMENTS_RENDERING", "BEFORE Insert/update successful, repository = $repository")
                val id = repository.insertOrUpdate(item)
                GlobalContext.setModified(false)
                Log.d("DOCUMENTS_RENDERING", "Insert/update successful: $id")
                _stateLastInsertedId.value = id
                _stateFlowExt.value = repository.refreshSingleExt(_stateLastInsertedId.value)

                anyItem = _stateFlowExt.value
            } catch (e: Exception) {
                // Обработка исключения, если оно возникнет
                Log.e("DOCUMENTS_RENDERING", "Error during insert/update in ViewModel: ${e.message}")
            }
        }
    }



    /**
     * Only item.link is written through repository.update. The extended item is then reloaded by
     * the link's id.
     */
    open fun updateExt(item: T_EXT) {
        viewModelScope.launch(Dispatchers.IO) {
            _stateLastActionCount.value = repository.update(item.link)
            _stateFlowExt.value = repository.refreshSingleExt(item.link.id)
            GlobalContext.setModified(false)
        }
    }

    /**
     * Unlike insert, there is no -1 step and no try/catch. The id is stored directly from
     * repository.insertExt.
     */
    open fun insertExt(item: T_EXT) {
        viewModelScope.launch(Dispatchers.IO) {
            _stateLastInsertedId.value = repository.insertExt(item)
            _stateFlowExt.value = repository.refreshSingleExt(_stateLastInsertedId.value)
            GlobalContext.setModified(false)
        }
    }

    /**
     * All values are held as strings. updateField stores value.toString(), so 5 becomes "5".
     */
    override val _formData = mutableStateMapOf<String, String>()

    override val formValidator : FormValidator = FormValidator()

    override val errors: SnapshotStateMap<String, String> = mutableStateMapOf()

    override val formData: Map<String, String> = _formData
    override val fieldDescriptions: MutableMap<String, BaseDescribeFieldObject> =
        mutableMapOf()


    /**
     * Each listed field is set to "", and any value it already had is overwritten.
     */
    override fun initializeForm( fields: List<String>) {
        for (field in fields) {
            _formData[field] = ""
        }
    }


    /**
     * The modify argument decides the global modified flag. For example, updateField("qty", 5,
     * false) stores "5" but marks nothing as modified.
     */
    override fun updateField(field: String, value: Any, modify: Boolean) {
        Log.d("NO_VALUE", "updateField [$field] value in $value, modify = $modify ")
        _formData[field] = value.toString()
        GlobalContext.setModified(modify)
    }

    override fun getField(field: String): Any? {
        Log.d("NO_VALUE", "getField return $field = ${_formData[field]}")
        // A missing key returns "" rather than null.
        return _formData[field] ?: ""
    }

    override fun showStandartFields() {}
    override fun hideStandartFields() {}
    override fun validateField(fieldName: String): Boolean {
        // A field absent from formData is validated as an empty string.
        val value = formData[fieldName] ?: ""
        val fieldDescription = fieldDescriptions[fieldName]
        return if (fieldDescription != null) {
            formValidator.validateField(fieldName, value, fieldDescription)
        } else {
            true // Если описание поля не найдено, считаем поле валидным
        }
    }

    override fun validateForm(): Boolean {
        // Errors are cleared first, so errors from an earlier run do not remain after the new run.
        errors.clear()
        val isValid = formValidator.validateForm(formData, fieldDescriptions)
        errors.putAll(formValidator.getErrors())
        return isValid
    }

    /**
     * Reads the item last set by stateFlowInitialize and copies formData into it before saving.
     */
    override fun saveForm() { // Переносим данные формы в текущий объект T и сохраняем его
        viewModelScope.launch(Dispatchers.IO) {
            Log.d("COPY_DOCUMENT", "stateFlow.value = ${stateFlow.value}")
            Log.d("COPY_DOCUMENT", "_stateFlow.value = ${_stateFlow.value}")
            val sfv = (stateFlow.value as T)
            updateEntityFromMap(sfv, formData)
            // insertOrUpdate returns once its own coroutine is launched. The log line below and
            // the flag reset can therefore run before the save and the reload of stateFlowExt
            // finish.
            insertOrUpdate(sfv)
            Log.d("STRING_ID","fun saveForm() after insertOrUpdate(sfv) stateFlowExt.value = ${stateFlowExt.value}")
            GlobalContext.setModified(false)
        }
    }







}
