package top.alteria.composeentity.documents.base

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import top.alteria.composeentity.daemons.BaseUI
import top.alteria.composeentity.daemons.DocForm
import top.alteria.composeentity.daemons.Form
import top.alteria.composeentity.daemons.FormType
import top.alteria.composeentity.ui.theme.styleDetailsText
import top.alteria.composeentity.ui.theme.styleListText

/**
 * Base class of document UIs, as RefUI is for references, with DocForm as list and detail forms.
 * Documents post movements, so postMovement/postMovements and the screens are left to subclasses;
 * PerfectViewScreen, beforeDelete and initMe come from BaseUI.
 */
abstract class DocUI : BaseUI {
    // Declared above the init block, which styles both forms.
    override var formList: Form = DocForm(FormType.LIST)
    override var formDetail: Form = DocForm(FormType.ENTITY_VIEW)
    override var refreshList by mutableStateOf(true)

    init {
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
}
