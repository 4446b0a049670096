/*
 * Defines the contract for a form view model that keeps field values keyed by field name.
 * Subclasses supply the repository, storage and saving.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel

abstract class CommonFormViewModel<R>(
    protected val repository: R,
) : ViewModel() {
    abstract fun get_formData(): SnapshotStateMap<String, Any>
    abstract val formData: Map<String, Any>

    abstract fun initializeForm(fields: List<String>)

    abstract fun updateField(field: String, value: Any)

    abstract fun getField(field: String): Any?

    abstract fun saveForm()
}
