package top.alteria.composeentity.free.base

import android.database.Cursor
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.launch
import top.alteria.composeentity.core.CEQuery

abstract class FreeReportResultViewModel(open val repository: FreeRepository): ViewModel() {
    abstract val reportName: String
    protected val _intRes: MutableStateFlow<Int?> = MutableStateFlow(0)
    open val intRes: StateFlow<Int?> get() = _intRes

    protected val _queryResult: MutableStateFlow<Cursor?> = MutableStateFlow(null)
    val queryResult: StateFlow<Cursor?> = _queryResult

    open fun setCursor(value: Cursor) { _queryResult.value = value }
    var refreshList: Boolean = true// fetch calls only run while this is true

    /**
     * Does nothing while refreshList is false; the cursor is fetched on the IO dispatcher.
     */
    fun fetchReportResult(queryText: String, params: Array<Any?>) {
        if (refreshList) {
            viewModelScope.launch(Dispatchers.IO) {
                val result = repository.generateResultFromReport(queryText, params)
                _queryResult.getAndUpdate { result }?.close()// This will update the StateFlow and close the cursor it replaces
            }
        }
    }

    /**
     * Queries the dao directly, so repository overrides of generateResultFromReport are bypassed.
     */
    fun fetchReportResultS(query: CEQuery) {
        if (refreshList) {
            viewModelScope.launch(Dispatchers.IO) {
                val result = repository.dao.queryFree(query)
                _queryResult.getAndUpdate { result }?.close()// This will update the StateFlow and close the cursor it replaces
            }
        }
    }

    // The last fetched cursor is closed with the view model.
    override fun onCleared() {
        _queryResult.value?.close()
    }

    fun execSQL(queryText: String, params: Array<Any?>): Int? {
        // -1 marks a run in progress until the repository result replaces it.
        _intRes.value = -1
        viewModelScope.launch {
            _intRes.value =
                repository.execSQL(
                    queryText,
                    params
                )
        }
        // Returns whatever intRes holds once launch returns, which may still be -1; observe intRes
        // for the real count.
        return intRes.value
    }
}
