/*
 * Holds state shared across screens in a ViewModel, so it outlives configuration changes. This
 * covers a BaseUI stack, global filter conditions in Compose state, a selection manager, a dialog
 * flag and the NavController. The blockCleans and globalConditions setters log every assignment.
 * navController is lateinit and must be assigned before navigateToHome runs, or that call throws.
 */
package top.alteria.composeentity.daemons

import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.navigation.NavController

class MainViewModel : ViewModel() {
    init {
        Log.d("TURN_SCREEN", "Main View Model I'm created")
    }

    //GLOBAL VARIABLES
    var stepFromMainscreenEdit = false
    private var _blockCleans : Boolean = false
    var blockCleans : Boolean
        get() = _blockCleans
        set(value) {
            Log.d("CLEAN_SELECTED", "CLEAN SELECTED SET IN " + value.toString())
            _blockCleans = value
        }
    var mainCustomStack = CustomStack<BaseUI>()
    /**
     * Because this is MutableState, replacing the map through globalConditions makes composables
     * that read it recompose.
     */
    var _globalConditions: MutableState<Map<String, FilterOperation>> = mutableStateOf(mapOf())
    var globalConditions: Map<String, FilterOperation>
        get() = _globalConditions.value
        set(value) {
            _globalConditions.value = value
            Log.d("GLOBAL_FILTER", "SET _globalConditions IN $value")
        }
    var anyUI: BaseUI? = null
    val _uniSelectionManager = mutableStateOf(UniSelectionManager())
    /**
     * Reads the state's value once, at construction; a later new value in _uniSelectionManager
     * does not reach this field.
     */
    var uniSelectionManager : UniSelectionManager? = _uniSelectionManager.value
    fun clearAllOfSelectedLists(){
        uniSelectionManager?.clearSelection()
    }
    var anyItem : Any = ""
    //Navegation
    lateinit var navController: NavController
    fun navigateToHome(){
        navController.navigate("home") {
            // Pops the back stack up to and including the start destination, so home ends up as
            // the only entry.
            popUpTo(navController.graph.startDestinationId) { inclusive = true }
        }
        // Reset only after the navigate call returns.
        GlobalContext.modified = false
    }
    val _showDialog = mutableStateOf<Boolean>(false)
    val showDialog: Boolean get() = _showDialog.value
}
