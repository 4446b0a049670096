package top.alteria.composeentity.references.base

import android.util.Log
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import top.alteria.composeentity.daemons.BaseUI
import top.alteria.composeentity.daemons.Form
import top.alteria.composeentity.daemons.FormType
import top.alteria.composeentity.daemons.RefForm
import top.alteria.composeentity.daemons.ReferenceUI
import top.alteria.composeentity.ui.theme.styleDetailsText
import top.alteria.composeentity.ui.theme.styleListText

/**
 * Abstract base class for UI components that display and manage reference data.
 * This class implements `BaseUI` and the `ReferenceUI` interface, providing specific
 * form configurations for list and detail view screens.
 */
abstract class RefUI : BaseUI, ReferenceUI {
    /**
     * These initializers run before the init block below, which styles both forms, so they must
     * stay declared above it.
     */
    override var formList: Form = RefForm(FormType.LIST)
    override var formDetail: Form = RefForm(FormType.ENTITY_VIEW)
    override var refreshList by mutableStateOf(true)

    init {
        /**
         * Style for The list text of the elements
         */
        formList.textStyle = styleListText()

        formDetail.textStyle = styleDetailsText()

    }
    /**
     * The parentid argument is ignored; only this placeholder text is shown.
     */
    @Composable
    override fun MainScreenList(parentid: Long) {
        Text("Not implemented for main window with parent id")
    }

    /**
     * References record no movements, so both posting calls only write a debug log and change no
     * data.
     */
    override fun postMovement(rowEntity: Any, docEntity: Any) {
        Log.d("POWER_PAYMENT_BOOK", "Not implemented for references, only for documents")
    }
    override fun postMovements(docEntity: Any, rowEntities : List<Any>) {
        Log.d("POWER_PAYMENT_BOOK", "Not implemented for references, only for documents")
    }

    /**
     * Both hooks do nothing unless a subclass overrides them.
     */
    @Composable
    override fun initMe() {
    }
    override fun saveReferense() {
    }

    /**
     * Composable function to display the main entity view screen.
     * It delegates to the `BaseUI` implementation for a specific item based on its `id`, `caption`,
     * and optional boolean flags for UI customization.
     *
     * @param id The unique identifier of the entity to be displayed.
     * @param caption The title to be displayed in the app bar.
     * @param dottedTopLine A boolean to control the display of a dotted line under the top app bar.
     * @param showMovementsButton A boolean to control the visibility of a button for viewing movements.
     */
    @Composable
    override fun PerfectViewScreen(
        id: Long,
        caption: String,
        dottedTopLine: Boolean,
        showMovementsButton: Boolean
        ) {
        // BaseUI and ReferenceUI are both supertypes, so Kotlin needs the super<BaseUI> qualifier
        // to pick which implementation runs.
        super<BaseUI>.PerfectViewScreen(id, caption, dottedTopLine, showMovementsButton)
    }


    /**
     * The qualifier chooses BaseUI's delete check, and its result is returned unchanged.
     */
    override fun beforeDelete(delList: List<Any>?): Boolean {
        return super<BaseUI>.beforeDelete(delList)
    }
}
