/*
 * Provides a base Compose UI for information registers. Both forms start as RefForm objects, and
 * the constructor gives them list and detail text styles. Only the parameterless list screen is
 * left abstract; the other screens show placeholder text, and the posting methods only write a
 * debug log entry.
 */
package top.alteria.composeentity.informationregisters.base

import android.util.Log
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import top.alteria.composeentity.daemons.BaseUI
import top.alteria.composeentity.daemons.Form
import top.alteria.composeentity.daemons.RefForm
import top.alteria.composeentity.ui.theme.styleDetailsText
import top.alteria.composeentity.ui.theme.styleListText

abstract class InfoRegUI : BaseUI {
    /**
     * This body runs after the property initializers below, so the styles land on the RefForm
     * instances they create.
     */
    constructor() : super() {
        formList.textStyle = styleListText()
        formDetail.textStyle = styleDetailsText()
    }
    override var formList: Form = RefForm()
    override var formDetail: Form = RefForm()
    override var refreshList: Boolean = true

    @Composable
    abstract override fun MainScreenList()

    @Composable
    override fun MainScreenList(parentid: Long, ) {
        Text("Not need implemented")
    }

    @Composable
    override fun AddEditScreen(isNew: Boolean, id: Long, ) {
        Text("Not need implemented")
    }

    @Composable
    override fun ViewScreen(id: Long) {
        Text("Not need implemented")
    }

    @Composable
    override fun ViewDetailsScreen(parentid: Long, ) {
        Text("Not need implemented")
    }

    /**
     * Both posting methods ignore their arguments and change no data.
     */
    override fun postMovement(rowEntity: Any, docEntity: Any) {
        Log.d("AccumulationRegisterUI", "Not need implemented")
    }

    override fun postMovements(rowEntity: Any, docEntities: List<Any>) {
        Log.d("AccumulationRegisterUI", "Not need implemented")
    }
}
