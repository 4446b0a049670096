/*
 * Holds Compose-observable visibility flags for the add, edit and delete bottom-bar buttons. Every
 * setter stamps lastChanged, even when the value does not change. setVisibleCustomly and the
 * hide-all and show-all helpers therefore update it three times.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object GlobalState {
    /**
     * Time in milliseconds of the last flag assignment, or 0 before any. It is a plain field, not
     * Compose state.
     */
    var lastChanged : Long = 0
    private var _showAddButton by mutableStateOf(true)
    private var _showEditButton by mutableStateOf(true)
    private var _showDeleteButton by mutableStateOf(true)

    var showAddButton: Boolean
        get() = _showAddButton
        set(value) {
            _showAddButton = value
            lastChanged = System.currentTimeMillis()
        }

    var showEditButton: Boolean
        get() = _showEditButton
        set(value) {
            _showEditButton = value
            lastChanged = System.currentTimeMillis()
        }

    var showDeleteButton: Boolean
        get() = _showDeleteButton
        set(value) {
            _showDeleteButton = value
            lastChanged = System.currentTimeMillis()
        }

    fun hideAllBottomBarButtons() { setVisibleCustomly(false,false,false) }
    fun showAllBottomBarButtons() { setVisibleCustomly(true,true,true) }
    fun setVisibleCustomly(showAddButton: Boolean, showEditButton: Boolean, showDeleteButton: Boolean) {
        this.showAddButton = showAddButton
        this.showEditButton = showEditButton
        this.showDeleteButton = showDeleteButton
    }
}
