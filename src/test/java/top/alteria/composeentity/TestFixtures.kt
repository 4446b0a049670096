package top.alteria.composeentity

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import top.alteria.composeentity.accumulationregisters.base.AccumulationRegisterUI
import top.alteria.composeentity.daemons.BaseDescribeFieldObject
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.Form
import top.alteria.composeentity.documents.base.CommonDocumentEntity
import top.alteria.composeentity.documents.base.CommonDocumentExtEntity
import top.alteria.composeentity.documents.base.DocumentUI
import top.alteria.composeentity.informationregisters.base.InfoRegUI
import top.alteria.composeentity.references.base.RefUI
import top.alteria.composeentity.reports.base.ReportUI
import top.alteria.composeentity.reportscursor.base.ReportUI as CursorReportUI

// ---- ui fixtures ----
/** An app's screens draw each row's fields with the form's view-field defaults. */
@Suppress("UNCHECKED_CAST")
@Composable
fun UiRows(form: Form, fields: Collection<BaseDescribeFieldObject>, rows: List<BaseEntityExt<*>>) =
    rows.forEach { row -> fields.forEach { form.renderViewField(it, row as BaseEntityExt<BaseEntity>) } }

class UiProductUI(val vm: ProductViewModel) : RefUI() {
    var allowDelete = true
    @Composable override fun MainScreenList() = UiRows(formList, vm.fieldDescriptions.values, vm._flowListExt.collectAsState().value)
    @Composable override fun ViewScreen(id: Long) = UiRows(formDetail, vm.fieldDescriptions.values, vm._flowListExt.value.filter { it.link.id == id })
    @Composable override fun AddEditScreen(isNew: Boolean, id: Long) = Unit
    @Composable override fun ViewDetailsScreen(parentid: Long) = Unit
    override fun beforeDelete(delList: List<Any>?) = allowDelete
}

class UiDoc(id: Long = 0, date: Long = 0, number: Long = 0, var productId: Long = 0) : CommonDocumentEntity(id, date, number, false, false)

class UiDocUI(val docs: List<UiDoc>, val fields: List<BaseDescribeFieldObject>) : DocumentUI() {
    @Composable override fun MainScreenList() = UiRows(formList, fields, docs.map { CommonDocumentExtEntity(it) })
    @Composable override fun ViewScreen(id: Long) = UiRows(formDetail, fields, docs.filter { it.id == id }.map { CommonDocumentExtEntity(it) })
    @Composable override fun AddEditScreen(isNew: Boolean, id: Long) = Unit
    @Composable override fun ViewDetailsScreen(parentid: Long) = Unit
    override fun postMovement(rowEntity: Any, docEntity: Any) = Unit
    override fun postMovements(rowEntity: Any, docEntities: List<Any>) = Unit
}

class UiReportUI : ReportUI() {
    @Composable override fun MainScreenList() = Unit
    @Composable override fun ViewScreen(id: Long) = Text("report $id")
    @Composable override fun AddEditScreen(isNew: Boolean, id: Long) = Unit
    @Composable override fun ViewDetailsScreen(parentid: Long) = Unit
    override fun saveReferense() = Unit
}

class UiCursorReportUI : CursorReportUI() {
    @Composable override fun MainScreenList() = Unit
    @Composable override fun ViewScreen(id: Long) = Unit
    @Composable override fun AddEditScreen(isNew: Boolean, id: Long) = Unit
    @Composable override fun ViewDetailsScreen(parentid: Long) = Unit
    override fun saveReferense() = Unit
}

class UiAccumUI : AccumulationRegisterUI() {
    @Composable override fun MainScreenList() = Unit
}

class UiInfoRegUI : InfoRegUI() {
    @Composable override fun MainScreenList() = Unit
}
