/*
 * Abstract base UI for reports that sets up list and detail forms with their text styles and stubs
 * out the main-screen list and the document posting methods, which only show placeholder text or
 * log.
 */
package top.alteria.composeentity.reportscursor.base

import android.util.Log
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import top.alteria.composeentity.daemons.BaseUI
import top.alteria.composeentity.daemons.Form
import top.alteria.composeentity.daemons.RefForm
import top.alteria.composeentity.daemons.ReferenceUI
import top.alteria.composeentity.ui.theme.styleDetailsText
import top.alteria.composeentity.ui.theme.styleListText

abstract class ReportUI()
    : BaseUI, ReferenceUI
{
    // Both forms start as RefForm instances; init then gives each its own text style, so a form
    // assigned later lacks that style.
    override var formList: Form = RefForm()
    override var formDetail: Form = RefForm()

    // Needed to force refreshing of list
    override var refreshList: Boolean = true

    init {
        formList.textStyle = styleListText()
        formDetail.textStyle = styleDetailsText()
    }

    @Composable
    override fun MainScreenList(parentid: Long) {
        Text("Not implemented for main window with parent id")
    }

    // Reports post no movements, so both posting methods only write a debug log and leave the
    // entities untouched.
    override fun postMovement(rowEntity: Any, docEntity: Any) {
        Log.d("POWER_PAYMENT_BOOK", "Not implemented for reports, only for documents")
    }
    override fun postMovements(
        docEntity: Any,
        rowEntities: List<Any>
    ) {
        Log.d("POWER_PAYMENT_BOOK", "Not implemented for reports, only for documents")
    }

}
