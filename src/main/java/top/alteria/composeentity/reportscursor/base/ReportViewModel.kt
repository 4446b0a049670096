/*
 * Base view model for report screens: it saves filter settings into the current report entity,
 * runs the report query through the repository and publishes the result cursor. saveForm writes
 * the form and filter-derived conditions into the state entity and persists it asynchronously.
 * generateReport and setFilterFieldStatus both parse the stored conditions into
 * repository.resultConditions, one to query and one to refresh the form's condition fields.
 * Cursors are owned by _resFlow, and each replaced cursor is closed.
 */
package top.alteria.composeentity.reportscursor.base

import android.database.Cursor
import android.util.Log

import androidx.lifecycle.viewModelScope

import kotlin.reflect.KClass

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.getAndUpdate

import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.ConditionField
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.SuperTopViewModel
import top.alteria.composeentity.daemons.emptyCursor
import top.alteria.composeentity.daemons.filterFieldsToJson
import top.alteria.composeentity.daemons.parseConditions
import top.alteria.composeentity.daemons.updateEntityFromMap
import top.alteria.composeentity.free.base.FreeBaseEntityExt
import top.alteria.composeentity.reports.base.ReportEntity
import top.alteria.composeentity.reports.base.ReportEntityExt

abstract class ReportViewModel<RES : BaseEntity, RES_EXT : FreeBaseEntityExt<RES>, T : ReportEntity, T_EXT : ReportEntityExt<T>, DAO : CeSuperTopDAO<T, T_EXT>, R : CommonReportRepositoryC<T, T_EXT, DAO>>(repository: R) : SuperTopViewModel<T, T_EXT, DAO, R>(repository) {


    /**
     * Current report result; null until generateReport first runs.
     */
    protected val _resFlow = MutableStateFlow<Cursor?>(null)
    open val resFlow: StateFlow<Cursor?> = _resFlow


    /**
     * Conditions are rebuilt from the filter fields after the form map is applied, so they replace
     * any "conditions" value the map held. The form field is synced only when the form has one.
     */
    override fun saveForm() {
        stateFlow.value?.let { item ->
            updateEntityFromMap(item, formData)
            item.conditions = filterFieldsToConditions
            val field = formData["conditions"]
            if (field != null) {
                updateField("conditions", item.conditions, false)
            }
            Log.d("REPORT_FILTER", "Saved conditions = ${item.conditions}")
            // The save runs in a coroutine, so it may not be finished when saveForm returns.
            viewModelScope.launch {
                insertOrUpdate(item)
            }
        } ?: run {
            // With no entity loaded nothing is saved, only logged.
            Log.d("REPORT_FILTER", "Cant save report settings cause of ENTITY = NULL")
        }
    }


    // Builds the conditions string from the filter fields
    override val filterFieldsToConditions: String
       get() = filterFieldsToJson(this as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>)


    abstract var resClass: KClass<RES_EXT>


    open fun generateReport() {

        anyItem?.let {
            // Publishes an empty cursor at once so observers stop showing the previous result
            // while the new query runs. Each cursor that is replaced is closed.
            _resFlow.getAndUpdate { emptyCursor() }?.close()

            Log.d("REPORT_FILTER", "Entering ViewModel generateReport")
            viewModelScope.launch {
                val myItem = anyItem as ReportEntityExt<T>
                Log.d("REPORT_FILTER", "myItem.conditions= " + myItem.link.conditions)
                // Parsed conditions are set on the repository before generateCursorReport is
                // called in the same coroutine.
                repository.resultConditions = parseConditions(myItem.link.conditions, myItem.link)
                Log.d("REPORT_FILTER", "repository.resultConditions = " + repository.resultConditions)
                // The new cursor replaces the empty placeholder or any newer value, and the
                // replaced cursor is closed.
                repository.generateCursorReport().let { cursor -> _resFlow.getAndUpdate { cursor }?.close() } // запрос в ДБ
                // Set only after the new cursor has been published.
                _isDataRefreshed.value = true
            }
        } ?: run {
            Log.d("REPORT_FILTER", "Cant Generate report settings cause of anyItem = NULL")
        }

    }



    fun setFilterFieldStatus() {
        // The selection only gates the update. The conditions come from _stateFlow, so a null
        // state value throws here.
        val selectedReport = GlobalContext.mainViewModel!!.uniSelectionManager!!.firstSelection as ReportEntityExt<T>?
        selectedReport?.let {
            Log.d("REPORT_FILTER", "selected.link = ${selectedReport.link} (conditions=${selectedReport.link.conditions})")
            Log.d("REPORT_FILTER", "_stateFlow.value!! = ${_stateFlow.value!!}")
            Log.d("REPORT_FILTER", "_stateFlow.value!!.conditions = ${_stateFlow.value!!.conditions}")

            // собираем все условия поля и формируем resultConditions
            repository.resultConditions = parseConditions(_stateFlow.value!!.conditions, _stateFlow.value!!)

            // Every ConditionField name must be a key in resultConditions, or the !! lookups
            // throw.
            fieldDescriptions.filter { (_, field) -> field is ConditionField }.map { (name, field) ->
                val conditionField = field as ConditionField
                conditionField.state = repository.resultConditions[name]!!.isOn
                conditionField.condition = repository.resultConditions[name]!!
                Log.d("REPORT_FILTER", "conditionField.condition.isOn = ${conditionField.condition.isOn}, repository.resultConditions[name]!!= ${repository.resultConditions[name]!!}")
            }
        }
    }
}
