/*
 * Holds form state for Compose screens. Field values are kept as strings in a snapshot map keyed
 * by field name, and the current entity, lists and last inserted id are exposed as read-only views
 * over private mutable flows. initializeForm seeds the fields, updateField writes text, and both
 * validators read that same map. saveForm copies the map into the entity held by stateFlow on the
 * IO dispatcher, then passes it to insertOrUpdate, which publishes the entity's properties as
 * global filter conditions.
 */
package top.alteria.composeentity.free.base

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import top.alteria.composeentity.daemons.BaseDescribeFieldObject
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.Filter
import top.alteria.composeentity.daemons.FormValidator
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.convertToFilterOperationMap
import top.alteria.composeentity.daemons.copyPropertiesToMap
import top.alteria.composeentity.daemons.updateEntityFromMap

/**
 * Базовый класс ViewModel для свободных форм.
 */
open class FreeViewModel : ViewModel(), BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>> {
    override var viewCounter = mutableStateOf(0L)
    override var filter: Filter = Filter()
    override var anyItem: BaseEntityExt<BaseEntity>? = null
    override var isInitialized = false

    protected val _stateFlow = MutableStateFlow<BaseEntity?>(null)
    protected val _flowList = MutableStateFlow<List<BaseEntity>>(emptyList())
    private val _stateFlowExt = MutableStateFlow<BaseEntityExt<BaseEntity>?>(null)
    protected val _flowListExt = MutableStateFlow<List<BaseEntityExt<BaseEntity>>>(emptyList())
    private val _stateLastInsertedId = MutableStateFlow<Long>(0)

    /**
     * A null value resets the counter to 0; any other value is taken as is.
     */
    override fun updateView(value: Long?) { viewCounter.value = value ?: 0L }
    /**
     * Changing this state value makes Compose readers of viewCounter recompose even when no field
     * changed.
     */
    override fun updateView() { viewCounter.value += 1 }
    override fun showStandartFields() {}
    override fun hideStandartFields() {}

    override fun stateFlowInitialize(item: BaseEntity) { _stateFlow.value = item }
    /**
     * Values are stored as text, because updateField applies toString, so the number 5 is kept as
     * "5".
     */
    override val _formData: SnapshotStateMap<String, String> = mutableStateMapOf()
    override val stateFlow: StateFlow<BaseEntity?> get() = _stateFlow
    override val flowList: Flow<List<BaseEntity>> get() = _flowList.asSharedFlow()
    override val stateFlowExt: StateFlow<BaseEntityExt<BaseEntity>?> get() = _stateFlowExt
    override val flowListExt: Flow<List<BaseEntityExt<BaseEntity>>> get() = _flowListExt
    override val lastInsertedId: StateFlow<Long> get() = _stateLastInsertedId

    override suspend fun simpleInsert(item: BaseEntity) { TODO("Not yet implemented") }
    override suspend fun insert(item: BaseEntity) { TODO("Not yet implemented") }
    override suspend fun update(item: BaseEntity) { TODO("Not yet implemented") }
    override suspend fun delete(item: BaseEntity) { TODO("Not yet implemented") }
    override fun refreshAllExt() { TODO("Not yet implemented") }
    override fun refreshAll() { TODO("Not yet implemented") }

    override fun initializeForm(fields: List<String>) {
        // Fields that already exist are reset to "", so a second call clears any entered values.
        fields.forEach { field -> _formData[field] = "" }
    }

    override suspend fun insertOrUpdate(item: BaseEntity) {
        // Every property of the item becomes a filter operation, replacing mainViewModel's
        // globalConditions; when mainViewModel is null, the safe call skips the assignment.
        GlobalContext.mainViewModel?.globalConditions = item.copyPropertiesToMap<BaseEntity, Any?>().convertToFilterOperationMap()
    }

    override fun updateField(field: String, value: Any, modify: Boolean) {
        _formData[field] = value.toString()
        // The flag is global, so the most recent updateField call decides it.
        GlobalContext.modified = modify
    }

    /**
     * Missing fields read as "" rather than null, so callers cannot tell an absent field from an
     * empty one.
     */
    override fun getField(field: String): Any? = _formData[field] ?: ""

    override val formData: Map<String, String> = _formData
    /**
     * validateField returns true for any field that has no entry here.
     */
    override val fieldDescriptions: Map<String, BaseDescribeFieldObject> = mutableMapOf()
    override val formValidator: FormValidator = FormValidator()
    override val errors: SnapshotStateMap<String, String> = mutableStateMapOf()

    override fun saveForm() {
        viewModelScope.launch(Dispatchers.IO) {
            // stateFlowInitialize must have set an entity first, because a null value makes this
            // cast throw.
            val sfv = stateFlow.value as BaseEntity
            // The form strings are written into the entity in place before insertOrUpdate reads
            // it.
            updateEntityFromMap(sfv, formData)
            insertOrUpdate(sfv)
        }
    }

    override fun setList(list: List<BaseEntity>) { _flowList.value = list }
    override fun setListExt(list: List<BaseEntityExt<BaseEntity>>) { _flowListExt.value = list }

    override fun validateField(fieldName: String): Boolean {
        val value = formData[fieldName] ?: ""
        val fieldDescription = fieldDescriptions[fieldName] ?: return true
        return formValidator.validateField(fieldName, value, fieldDescription)
    }

    override fun validateForm(): Boolean {
        // Clearing first keeps errors from an earlier run off fields that now pass.
        errors.clear()
        val isValid = formValidator.validateForm(formData, fieldDescriptions)
        // Copying into the snapshot map lets Compose UI show the new errors.
        errors.putAll(formValidator.getErrors())
        return isValid
    }
}
