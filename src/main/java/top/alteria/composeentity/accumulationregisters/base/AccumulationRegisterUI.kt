/*
 * Base UI for accumulation registers. Both forms start as RefForm instances and are styled at
 * construction, and list refresh starts enabled. Subclasses must supply only the parameterless
 * MainScreenList. The other screens show placeholder text and the two posting hooks only log,
 * while beforeDelete and PerfectViewScreen defer to BaseUI's defaults.
 */
package top.alteria.composeentity.accumulationregisters.base

import android.util.Log
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import top.alteria.composeentity.daemons.BaseUI
import top.alteria.composeentity.daemons.Form
import top.alteria.composeentity.daemons.RefForm
import top.alteria.composeentity.ui.theme.styleDetailsText
import top.alteria.composeentity.ui.theme.styleListText

abstract class AccumulationRegisterUI: BaseUI{
    override var formList: Form = RefForm()
    override var formDetail: Form = RefForm()
    override var refreshList: Boolean = true

    /**
     * Runs after the property initializers above, so both forms already exist when their text
     * styles are set; a form assigned later does not get these styles.
     */
    init {
        formList.textStyle = styleListText()
        formDetail.textStyle = styleDetailsText()
    }

    override fun beforeDelete(delList: List<Any>?): Boolean {
        return super.beforeDelete(delList)
    }

    @Composable
    override fun MainScreenList(parentid: Long) {
        Text("Not need implemented")
    }

    /**
     * Redeclared abstract so each concrete register UI must provide its own list screen, unlike
     * the parent-scoped overload above.
     */
    @Composable
    abstract override fun MainScreenList()

    @Composable
    override fun AddEditScreen(isNew: Boolean, id: Long) {
        Text("Not need implemented")
    }

    @Composable
    override fun ViewScreen(id: Long) {
        Text("Not need implemented")
    }

    @Composable
    override fun ViewDetailsScreen(parentid: Long) {
        Text("Not need implemented")
    }

    @Composable
    override fun PerfectViewScreen(
        id: Long,
        caption: String,
        dottedTopLine: Boolean,
        showMovementsButton: Boolean
    ) {
        super.PerfectViewScreen(id, caption, dottedTopLine, showMovementsButton)
    }

    override fun postMovement(rowEntity: Any, docEntity: Any) {
        Log.d("AccumulationRegisterUI", "Not need implemented")
    }

    override fun postMovements(rowEntity: Any, docEntities: List<Any>) {
        Log.d("AccumulationRegisterUI", "Not need implemented")
    }


}
