/*
 * Contract for a form view model over entity T and extension T_EXT. It exposes the current item
 * and item lists as flows, offers suspend persistence operations, and holds form values as strings
 * keyed by field name. Field descriptions drive form initialization, validation fills errors, and
 * saveForm persists the form.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

interface BaseFormVM<T, T_EXT> {

    val stateFlow: StateFlow<T?>
    val flowList: Flow<List<T?>>
    val lastInsertedId: StateFlow<Long>

    val stateFlowExt: StateFlow<T_EXT?>
    val flowListExt: Flow<List<T_EXT?>>

    suspend fun delete(item: T)
    suspend fun update(item: T)
    suspend fun insertOrUpdate(item: T)

    suspend fun insert(item: T)

    suspend fun simpleInsert(item: T)

    fun refreshAllExt()
    fun refreshAll()

    fun updateField(field: String, value: Any, modify: Boolean = true)

    fun getField(field: String): Any?

    val fieldDescriptions: Map<String, BaseDescribeFieldObject>

    val _formData: SnapshotStateMap<String, String>
    val formData: Map<String, String>

    var anyItem: BaseEntityExt<T>?
    fun stateFlowInitialize(item: T)

    var filter: Filter

    fun initializeForm(fields: List<String>)

    fun saveForm()

    var isInitialized: Boolean

    fun showStandartFields()
    fun hideStandartFields()

    fun setListExt(list: List<T_EXT>)

    fun setList(list: List<T>)

    fun validateField(fieldName: String): Boolean
    fun validateForm(): Boolean

    val formValidator: FormValidator
    val errors: Map<String, String>

    var viewCounter : MutableState<Long>
    
    fun updateView(value: Long?)
    fun updateView()

    /**
     * The default getter casts this to the base-entity form type and builds the filter string with
     * filterFieldsToJson. The generic cast is unchecked, so the type arguments are not verified at
     * this point.
     */
    @Suppress("UNCHECKED_CAST")
    val filterFieldsToConditions: String
        get() = filterFieldsToJson(this as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>)
}
