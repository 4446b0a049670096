/*
 * Robolectric UI tests of the form button sets for references, documents, detail lines and report
 * settings. Each test fills an in-memory SQLite database through a view model and composes BtnHost
 * around a shared MainViewModel. It then opens a BtnUI on an item and presses a button found by
 * text or by its localized content description. Finally it checks table rows rendered as strings,
 * the screen reached and the latest Toast. Saves finish asynchronously, so row checks poll with
 * awaitTrue, while copy results are read at once.
 */
package top.alteria.composeentity

import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.BaseUI
import top.alteria.composeentity.daemons.CommonDescribeField
import top.alteria.composeentity.daemons.ConditionField
import top.alteria.composeentity.daemons.DetailsButtonsSet
import top.alteria.composeentity.daemons.DocumentViewButtonsSet
import top.alteria.composeentity.daemons.DocumentsButtonsSet
import top.alteria.composeentity.daemons.FieldType
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.MainViewModel
import top.alteria.composeentity.daemons.ReferenceButtonsSet
import top.alteria.composeentity.daemons.SelfNav
import top.alteria.composeentity.daemons.SuperTopRepository
import top.alteria.composeentity.daemons.localization.LocalizationManager.getTranslation as tr
import top.alteria.composeentity.daemons.mainCustomStack
import top.alteria.composeentity.daemons.navigate
import top.alteria.composeentity.references.base.ReferenceIconButtonsSet
import top.alteria.composeentity.reports.base.ReportSettingsButtonsSet
import top.alteria.composeentity.reportscursor.base.ReportCursorSettingsButtonsSet

@RunWith(RobolectricTestRunner::class)
class ButtonSetsTest {
    @get:Rule val rule = createComposeRule()
    /**
     * Registered as the global main view model when the test class is built, and cleared after
     * each test so no later test sees it.
     */
    private val main = MainViewModel().also { GlobalContext.mainViewModel = it }

    @After fun noMain() { GlobalContext.mainViewModel = null }

    private fun start() = rule.setContent { BtnHost(main) }
    /**
     * Puts the item up for single edit and then navigates to the edit screen with ui; waitForIdle
     * lets that screen compose before the caller looks for buttons.
     */
    private fun open(ui: BaseUI, item: Any) {
        main.uniSelectionManager!!.putSingleEdit(item)
        main.navController.navigate(SelfNav.edit, mainCustomStack, ui)
        rule.waitForIdle()
    }
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    private fun click(text: String) = rule.onNodeWithText(text).performClick()
    /**
     * Icon buttons carry no text, so they are found by their content description, which is the
     * translated action name.
     */
    private fun icon(key: String) = rule.onNodeWithContentDescription(tr(key)).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Loads the joined record for id; the !! fails the test at once when no row has that id.
     */
    private fun ext(repo: SuperTopRepository<*, *, *>, id: Long): Any = runBlocking { repo.refreshSingleExt(id)!! }

    /**
     * Inserts Nut and Bolt at price 2.0, which the assertions later see as rows 1 and 2.
     */
    private fun goods() = refGoodsViewModel().also { vm ->
        runBlocking { listOf("Nut", "Bolt").forEach { vm.repository.insert(RefGoods(name = it, price = 2.0)) } }
    }
    /**
     * Each row renders as its toString, price and deletion flag, e.g. "1: Nut 2.0 false".
     */
    private fun RefGoodsViewModel.rows() = repository.getSQLiteResult("SELECT * FROM goods", listOf()).rows()
        .map { "$it ${it.price} ${it.isMarkedForDeletion}" }

    /**
     * Each call creates a fresh in-memory database and makes it the global one, so tests share no
     * rows.
     */
    private fun docs() = DocFixture(SQLiteDatabase.create(null).also { GlobalContext.database = it }).apply {
        // Invoice 1 at store 7 gets a line of product 11, quantity 2.0, price 5.0; invoice 2 at
        // store 8 gets product 12, quantity 3.0, price 6.0.
        addLine(newInvoice(7), 11, 2.0, 5.0)
        addLine(newInvoice(8), 12, 3.0, 6.0)
    }
    /**
     * Header rendered as id:number:storeId:isPosted:isMarkedForDeletion, e.g. "1:1:9:true:false"
     * after posting invoice 1 at store 9.
     */
    private fun DocFixture.heads() = invoices.repository.refreshAll().rows()
        .map { "${it.id}:${it.number}:${it.storeId}:${it.isPosted}:${it.isMarkedForDeletion}" }
    /**
     * Stock moves as registratorID/stringID:storeId, followed by price records as
     * registratorID/stringID:price; the list is empty when nothing is posted.
     */
    private fun DocFixture.moves() = stockMoves.repository.refreshAll().rows().map { "${it.registratorID}/${it.stringID}:${it.storeId}" } +
        priceInfos.repository.refreshAll().rows().map { "${it.registratorID}/${it.stringID}:${it.price}" }
    /**
     * With haveTablePart true, posting asks through an extra dialog first, as
     * documentPostWithAnInvalidFormThenWithTheTablePartDialog shows.
     */
    private fun DocFixture.ui(haveTablePart: Boolean = false) = BtnUI(invoices.cast(), listOf("storeId")) {
        DocumentsButtonsSet(invoices.cast(), false, lines.cast(), regs, infoRegs, haveTablePart)
    }

    @Test
    fun referenceIconButtonsSaveMarkUnmarkAndCopy() {
        val vm = goods()
        val ui = BtnUI(vm.cast(), listOf("name", "price")) { ReferenceIconButtonsSet(vm.cast()) }
        start()
        open(ui, ext(vm.repository, 2))
        // Edits go straight into the view model's form data; the screen only reflects them.
        vm.updateField("name", "Bolt M8")
        icon("save")
        // Save returns to Home while the write finishes in the background, hence the polling
        // before the screen and Toast checks.
        awaitTrue { vm.rows() == listOf("1: Nut 2.0 false", "2: Bolt M8 2.0 false") }
        shows("Home")
        assertTrue(toast().startsWith("Form Saved!"))
        // Marks and then unmarks row 1, each time from a fresh open, so the flag is expected true
        // and then false.
        for (key in listOf("markForDeletion", "unmarkForDeletion")) {
            open(ui, ext(vm.repository, 1))
            icon(key)
            awaitTrue { vm.rows()[0] == "1: Nut 2.0 ${key == "markForDeletion"}" }
            shows("Home")
        }
        open(ui, ext(vm.repository, 2))
        // Copy inserts row 3 with the same values before returning, so the rows are checked
        // without polling, and it opens the copy's editor.
        icon("copy")
        assertEquals(listOf("1: Nut 2.0 false", "2: Bolt M8 2.0 false", "3: Bolt M8 2.0 false"), vm.rows())
        shows("Edit 3")
        assertEquals("Copied [id=3]", toast())
    }

    @Test
    fun referenceButtonsSaveAndToggleTheMark() {
        val vm = goods()
        val ui = BtnUI(vm.cast(), listOf("name", "price")) { ReferenceButtonsSet(vm.cast()) }
        start()
        open(ui, ext(vm.repository, 1))
        // The price is given as text and stored as 2.5, so save converts the form string into the
        // numeric column.
        vm.updateField("price", "2.5")
        click(tr("save"))
        awaitTrue { vm.rows()[0] == "1: Nut 2.5 false" }
        shows("Home")
        for (key in listOf("markForDeletion", "unmarkForDeletion")) {
            open(ui, ext(vm.repository, 1))
            click(tr(key))
            awaitTrue { vm.rows()[0] == "1: Nut 2.5 ${key == "markForDeletion"}" }
            shows("Home")
        }
    }

    @Test
    fun invalidFormTablePartDialogAndMainScreenEdit() {
        val vm = goods()
        // Declaring price as DECIMAL makes save validate it, so "abc" fails with must_be_decimal.
        vm.fieldDescriptions["price"] = CommonDescribeField("price", FieldType.DECIMAL, "Price", "")
        val ui = BtnUI(vm.cast(), listOf("name", "price")) { ReferenceIconButtonsSet(vm.cast(), haveTablePart = true) }
        start()
        open(ui, ext(vm.repository, 1))
        vm.updateField("price", "abc")
        icon("save")
        // The errors dialog lists "field: message" and the Toast reports trouble; closing it
        // leaves the edit screen open with nothing saved.
        shows("price: ${tr("must_be_decimal")}")
        assertEquals("Have troubles...", toast())
        click(tr("close"))
        shows("Edit 1")
        vm.updateField("price", "3")
        icon("save")
        // With haveTablePart, a valid save shows a dialog; pressing the button labelled 取消 goes to
        // Home and the save still lands, as the poll shows.
        click("取消")
        shows("Home")
        awaitTrue { vm.rows()[0] == "1: Nut 3.0 false" }
        // When arriving from the main screen edit, save goes straight home with no Warning dialog.
        main.stepFromMainscreenEdit = true
        open(ui, ext(vm.repository, 2))
        icon("save")
        rule.onNodeWithText("Warning").assertDoesNotExist()
        shows("Home")
        main.stepFromMainscreenEdit = false
        open(ui, ext(vm.repository, 2))
        icon("save")
        // The button labelled 確度 instead opens the view screen of row 2 and leaves this ui as
        // main.anyUI.
        click("確度")
        shows("View 2")
        assertSame(ui, main.anyUI)
        // mark and copy of an invalid form show its errors, keep the screen and write nothing
        open(ui, ext(vm.repository, 2))
        // The price is made invalid once, and both actions below run against that invalid form.
        vm.updateField("price", "abc")
        for (key in listOf("markForDeletion", "copy")) {
            icon(key)
            shows("price: ${tr("must_be_decimal")}")
            assertEquals("Have troubles...", toast())
            click(tr("close"))
            shows("Edit 2")
        }
        // Neither action wrote anything: Nut keeps 3.0 and Bolt keeps 2.0, both unmarked.
        assertEquals(listOf("1: Nut 3.0 false", "2: Bolt 2.0 false"), vm.rows())
    }

    @Test
    fun documentButtonsPostPostponeSaveAndViewMovements() {
        val fx = docs()
        val ui = fx.ui()
        start()
        open(ui, ext(fx.invoices.repository, 1))
        // storeId is changed before posting, so the header and the stock move both carry store 9.
        fx.invoices.updateField("storeId", 9)
        icon("post")
        awaitTrue { fx.heads()[0] == "1:1:9:true:false" }
        // Posting invoice 1 writes one stock move and one price record, both keyed 1/1.
        assertEquals(listOf("1/1:9", "1/1:5.0"), fx.moves())
        shows("Home")
        open(ui, ext(fx.invoices.repository, 2))
        // Invoice 2 is posted and invoice 1 is then postponed, which clears its isPosted flag and
        // removes its movements, leaving only invoice 2's.
        icon("post")
        open(ui, ext(fx.invoices.repository, 1))
        icon("postpone")
        awaitTrue { fx.heads() == listOf("1:1:9:false:false", "2:2:8:true:false") }
        assertEquals(listOf("2/2:8", "2/2:6.0"), fx.moves())
        open(ui, ext(fx.invoices.repository, 2))
        // Saving posted invoice 2 with a new store writes store 5 and leaves it unposted.
        fx.invoices.updateField("storeId", 5)
        icon("save")
        awaitTrue { fx.heads()[1] == "2:2:5:false:false" }
        shows("Home")
        // The view-screen set for document 1 shows a Back button that leads to the Movements
        // screen with ui as main.anyUI.
        open(BtnUI(fx.invoices.cast(), listOf()) { DocumentViewButtonsSet(ui, 1) }, ext(fx.invoices.repository, 1))
        click("Back")
        shows("Movements")
        assertSame(ui, main.anyUI)
    }

    @Test
    fun documentButtonsMarkUnmarkAndCopy() {
        val fx = docs()
        val ui = fx.ui()
        start()
        open(ui, ext(fx.invoices.repository, 1))
        icon("post")
        open(ui, ext(fx.invoices.repository, 1))
        icon("markForDeletion")
        // Marking a posted document clears isPosted and deletes its movements, and both are
        // awaited together.
        awaitTrue { fx.heads()[0] == "1:1:7:false:true" && fx.moves().isEmpty() }
        shows("Home")
        open(ui, ext(fx.invoices.repository, 1))
        icon("unmarkForDeletion")
        awaitTrue { fx.heads()[0] == "1:1:7:false:false" }
        // The copy must be stamped with the current time, so its date can be no earlier than this
        // moment.
        val before = System.currentTimeMillis()
        open(ui, ext(fx.invoices.repository, 2))
        icon("copy")
        // The copy gets id and number 3, keeps store 8, and is neither posted nor marked.
        assertEquals("3:3:8:false:false", fx.heads()[2])
        assertTrue(fx.invoices.repository.refreshAll().rows()[2].date >= before)
        shows("Edit 3")
    }

    @Test
    fun documentPostWithAnInvalidFormThenWithTheTablePartDialog() {
        val fx = docs()
        // The NUMBER type makes "x" invalid for storeId, so the first post stops at the errors
        // dialog.
        fx.invoices.fieldDescriptions["storeId"] = CommonDescribeField("storeId", FieldType.NUMBER, "Store", "")
        val ui = fx.ui(haveTablePart = true)
        start()
        open(ui, ext(fx.invoices.repository, 1))
        fx.invoices.updateField("storeId", "x")
        icon("post")
        // After the errors dialog is closed, there are no movements and the header is unchanged.
        click(tr("close"))
        assertEquals(listOf<String>(), fx.moves())
        assertEquals("1:1:7:false:false", fx.heads()[0])
        fx.invoices.updateField("storeId", "4")
        icon("post")
        // With a valid store, 確度 in the table-part dialog posts the document and opens view 1.
        click("確度")
        shows("View 1")
        awaitTrue { fx.heads()[0] == "1:1:4:true:false" }
        assertEquals(listOf("1/1:4", "1/1:5.0"), fx.moves())
    }

    @Test
    fun detailsButtonsSetTheParentSaveAndDeleteLines() {
        val fx = docs()
        val line3 = fx.addLine(Invoice(1), 13, 1.0)
        fun lines() = fx.lines.repository.getSQLiteResult("SELECT * FROM invoice_line", listOf()).rows()
            .map { "${it.id}:${it.parentId}:${it.productId}/${it.quantity}" }
        // parentId = 1 is what sets hatID on opening, as the next assertion checks.
        val ui = BtnUI(fx.lines.cast(), listOf("quantity"), parentId = 1) { DetailsButtonsSet(fx.lines.cast(), false) }
        start()
        open(ui, InvoiceLineExt(InvoiceLine(1, 1, 11, 2.0, 5.0)))
        assertEquals(1L, fx.lines.hatID)
        fx.lines.updateField("quantity", "4")
        click("Save and close")
        awaitTrue { lines()[0] == "1:1:11/4.0" }
        shows("Home")
        open(BtnUI(fx.lines.cast(), listOf("productId", "quantity"), parentId = 2) { DetailsButtonsSet(fx.lines.cast(), true) },
            InvoiceLineExt(InvoiceLine(parentId = 1)))
        assertEquals(1L, fx.lines.hatID)
        rule.onNodeWithText("Delete and Close").assertDoesNotExist()
        fx.lines.updateField("productId", 14)
        click("Save and close")
        awaitTrue { lines().last() == "4:1:14/0.0" }
        open(ui, InvoiceLineExt(line3))
        click("Delete and Close")
        awaitTrue { lines() == listOf("1:1:11/4.0", "2:2:12/3.0", "4:1:14/0.0") }
        shows("Home")
    }

    @Test
    fun reportSettingsButtonsRestoreTheConditionStatesAndSaveTheSettings() {
        // Each view model gets its own in-memory database through registerRpt, so the two saves
        // are checked separately.
        val vm = RptViewModel(RptRepository(registerRpt(SQLiteDatabase.create(null))))
        val cvm = RptCursorViewModel(RptCursorRepository(registerRpt(SQLiteDatabase.create(null))))
        fun on(vm: BaseFormVM<*, *>, name: String) = vm.fieldDescriptions[name] as ConditionField
        fun rows(dao: RptDao) = dao.query(CEQuery("SELECT * FROM rpt_settings")).rows()
        // Each saved row renders as name, maxAmount and whether its conditions text has region
        // switched on.
        fun saved(dao: RptDao) = rows(dao).map { "${it.name} ${it.maxAmount} ${it.conditions.contains("\"region\",\"on\":true")}" }
        // region is on only while the settings row is inserted, so opening the row must restore it
        // from the saved conditions.
        on(vm, "region").state = true
        runBlocking { vm.repository.insert(RptSettings(name = "Sales", conditions = vm.filterFieldsToConditions, maxAmount = 100.0)) }
        on(vm, "region").state = false
        val fields = listOf("name", "maxAmount")
        start()
        open(BtnUI(vm.cast(), fields) { ReportSettingsButtonsSet(vm.cast()) }, RptSettingsExt(rows(vm.repository.dao)[0]))
        // Opening restored amount off and region on from the saved row.
        assertEquals(listOf(false, true), listOf(on(vm, "amount").state, on(vm, "region").state))
        on(vm, "region").state = false
        vm.updateField("maxAmount", "50")
        // This button is found by the literal description Save, not by the translation.
        rule.onNodeWithContentDescription("Save").performClick()
        awaitTrue { saved(vm.repository.dao) == listOf("Sales 50.0 false") }
        shows("Home")
        assertTrue(toast().startsWith("Form Saved!"))
        // A blank settings row for the cursor variant; its save inserts it as Top with region on
        // and maxAmount 0.0.
        open(BtnUI(cvm.cast(), fields) { ReportCursorSettingsButtonsSet(cvm.cast()) }, RptSettingsExt(RptSettings()))
        on(cvm, "region").state = true
        cvm.updateField("name", "Top")
        click("Save")
        awaitTrue { saved(cvm.repository.dao) == listOf("Top 0.0 true") }
        shows("Home")
    }
}
