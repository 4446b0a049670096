/*
 * Supplies a base UI for report screens. Both forms start as RefForm instances styled for list and
 * detail text. The parent-id list screen shows only a placeholder text, and both movement-posting
 * hooks only write a debug log. The view screen and the delete check pass straight to the
 * inherited implementations.
 */
package top.alteria.composeentity.reports.base

import android.util.Log

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import top.alteria.composeentity.daemons.BaseUI
import top.alteria.composeentity.daemons.Form
import top.alteria.composeentity.daemons.RefForm
import top.alteria.composeentity.daemons.ReferenceUI
import top.alteria.composeentity.ui.theme.styleDetailsText
import top.alteria.composeentity.ui.theme.styleListText

/*
ReportUI - base UI for reports
*/
abstract class ReportUI : BaseUI, ReferenceUI {

    override var formList: Form = RefForm()
    override var formDetail: Form = RefForm()
    override var refreshList: Boolean = true

    /**
     * Runs after the property initializers above, so both forms already exist when their text
     * styles are set.
     */
    init {
        formList.textStyle = styleListText()
        formDetail.textStyle = styleDetailsText()
    }


    /**
     * Main list with parent id is not supported for reports
     */
    @Composable
    override fun MainScreenList(parentid: Long) {
        Text(text = "Not implemented for main window with parent id")
    }


    /**
     * Reports post no movements, so this call leaves the entities untouched and only logs.
     */
    override fun postMovement(rowEntity: Any, docEntity: Any) {
        Log.d("POWER_PAYMENT_BOOK", "Not implemented for reports, only for documents")
    }

    override fun postMovements(docEntity: Any, rowEntities: List<Any>) {
        Log.d("POWER_PAYMENT_BOOK", "Not implemented for reports, only for documents")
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

    override fun beforeDelete(delList: List<Any>?): Boolean = super.beforeDelete(delList)

}
