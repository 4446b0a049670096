/*
 * Holds a report's settings entity, turns its filter fields into stored conditions and exposes the
 * rows of the latest generated report. saveForm copies form data and conditions into the settings
 * entity and saves it in a coroutine. generateReport writes the current conditions onto anyItem,
 * gives the parsed result to the repository and collects the repository's result flow into
 * _resFlow. setFilterFieldStatus reads stored conditions back into the condition fields. Both of
 * these last paths overwrite repository.resultConditions, which is the state they share.
 */
package top.alteria.composeentity.reports.base

import android.util.Log

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

import kotlin.reflect.KClass

import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.ConditionField
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.SuperTopViewModel
import top.alteria.composeentity.daemons.UniSelectionManager
import top.alteria.composeentity.daemons.filterFieldsToJson
import top.alteria.composeentity.daemons.parseConditions
import top.alteria.composeentity.daemons.updateEntityFromMap

abstract class ReportViewModel<
        RES : BaseEntity,
        RES_EXT : BaseEntityExt<RES>,
        T : ReportEntity,    //settings report entity
        T_EXT : ReportEntityExt<T>,
        DAO : ReportDao<RES_EXT, T, T_EXT>,
        R : CommonReportRepository<T, T_EXT, RES_EXT, DAO>,
        >(
    override val repository: R,
) : SuperTopViewModel<T, T_EXT, DAO, R>(repository) {

    //Result rows of the last generated report
    protected val _resFlow = MutableStateFlow<List<RES_EXT>>(emptyList())
    /**
     * asSharedFlow hides the mutable value from callers, and a new collector first receives the
     * current list because the source is a StateFlow.
     */
    open val resFlow: Flow<List<RES_EXT>>
        get() = _resFlow.asSharedFlow()

    /*
         Copies the form fields into the report settings entity,
         stores the filter fields as its conditions and saves it
     */
    override fun saveForm() {
        // When stateFlow holds no entity, nothing is copied or saved and only the log line after
        // the elvis runs.
        stateFlow.value?.let { value ->
            updateEntityFromMap(value, formData)//copy form fields into entity
            // Replaces any earlier conditions with JSON built from the filter fields as they are
            // now.
            value.conditions = filterFieldsToConditions
            Log.d("REPORT_FILTER", "Saved conditions = ${value.conditions}")
            //save entity in room
            viewModelScope.launch {
                // The write runs in viewModelScope, so saveForm returns before the entity is
                // stored.
                insertOrUpdate(value)
            }
        }
            ?: Log.d("REPORT_FILTER", "Cant save report settings cause of ENTITY = NULL")
    }



    /**
     * Each read rebuilds the JSON from the current filter fields, and the cast lets the shared
     * helper accept this generic view model.
     */
    @Suppress("UNCHECKED_CAST")
    override val filterFieldsToConditions: String
        get() = filterFieldsToJson(this as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>)


    abstract var resClass: KClass<RES_EXT>

    // The collection of the last generated report
    private var reportJob: Job? = null

    //Builds the report rows using the conditions of anyItem
    open fun generateReport() {
        anyItem?.let {

            // Clearing first means collectors see an empty list until the new report emits its
            // first rows.
            _resFlow.value = emptyList()
            Log.d("REPORT_FILTER", "Entering ViewModel generateReport")
            viewModelScope.launch {

                (anyItem as ReportEntityExt<T>).let { myItem ->
                    myItem.link.conditions = filterFieldsToConditions
                    Log.d("REPORT_FILTER", "myItem.conditions= ${myItem.link.conditions}")
                    // The parsed conditions are stored on the repository before its generateReport
                    // flow is started below.
                    repository.resultConditions = parseConditions(myItem.link.conditions, myItem.link)
                    Log.d("REPORT_FILTER", "repository.resultConditions = ${repository.resultConditions}")
                    // Cancelling the previous collection stops an older report from overwriting
                    // the rows of the new one.
                    reportJob?.cancel()
                    reportJob = viewModelScope.launch {
                        // Each emission replaces the whole row list, and collection stops when the
                        // next report starts or viewModelScope is cancelled.
                        repository.generateReport().collect { value -> _resFlow.value = value }
                    }
                }
            }

        }
            ?: Log.d("REPORT_FILTER", "Cant Generate report settings cause of anyItem = NULL")
    }

    /**
     * Copies each stored condition into its ConditionField, setting state from isOn. It runs only
     * when the global selection manager has a first selection. mainViewModel, its selection
     * manager, the state entity and a parsed entry for every ConditionField name must all be
     * non-null for the lookups to succeed.
     */
    fun  setFilterFieldStatus(){//set field State for UI from _stateFlow.value

            val uniSelectionManager: UniSelectionManager = GlobalContext.mainViewModel!!.uniSelectionManager!!
            (uniSelectionManager.firstSelection as ReportEntityExt<T>? )?.let {   selected  ->
                 Log.d("REPORT_FILTER", "selected.link = ${selected.link} (conditions=${selected.link.conditions})")
                  Log.d("REPORT_FILTER", "_stateFlow.value!! = ${_stateFlow.value!!}")
                  Log.d("REPORT_FILTER", "_stateFlow.value!!.conditions = ${_stateFlow.value!!.conditions}")

                 // Conditions are parsed from the state entity, not from the selected item, which
                 // is only logged above.
                 repository.resultConditions = parseConditions(_stateFlow.value!!.conditions, _stateFlow.value!!)

                   // map is used only for the side effects of apply, and its returned list is
                   // discarded.
                   fieldDescriptions.filter{ it.value is ConditionField }.map { (fieldName,field)->

                      (field as ConditionField).apply {
                              state=  repository.resultConditions[fieldName]!!.isOn
                              condition = repository.resultConditions[fieldName]!!
                          Log.d("REPORT_FILTER", "conditionField.condition.isOn = ${condition.isOn}, repository.resultConditions[name]!!= ${repository.resultConditions[fieldName]!!}")

                      }
                    }
           }
    }

}
