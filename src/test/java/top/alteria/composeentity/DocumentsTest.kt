/*
 * Robolectric tests that check how invoice documents and their register rows are numbered, saved,
 * posted and deleted, each test against a fresh in-memory SQLite database. Tests go through the
 * view models and repositories reached via fx. Small helpers read stored rows back as compact
 * strings, so a whole table compares in one assertion. Saves made through the form complete
 * asynchronously, so those tests wait with awaitTrue until the stored rows match. Repository calls
 * are awaited directly inside runBlocking, and the @After hook drains the main looper so queued
 * form work runs before the test ends.
 */
package top.alteria.composeentity

import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.documents.base.BaseDocumentViewModel
import top.alteria.composeentity.documents.base.DocumentRepository

@RunWith(RobolectricTestRunner::class)
class DocumentsTest {
    private lateinit var fx: DocFixture

    @Before
    fun setUp() {
        // An in-memory database is set before DocFixture is built, so every test starts from empty
        // tables and ids and numbers begin at 1.
        GlobalContext.database = SQLiteDatabase.create(null)
        fx = DocFixture()
    }

    // Form writes post Compose's snapshot apply to the main looper; run it before Robolectric drops it with the queue.
    @After fun runPendingMainLooperWork() = shadowOf(Looper.getMainLooper()).idle()

    private fun invoices() = fx.invoices.repository.refreshAll().rows()
    /**
     * Renders each invoice as number:storeId, e.g. "2:9" for invoice number 2 in store 9.
     */
    private fun numbers() = invoices().map { "${it.number}:${it.storeId}" }
    /**
     * Joins each stock move's registrator, line, registrator type, transaction type and period,
     * then store, product and quantity, so a posting's whole key and values compare as one string.
     */
    private fun moves() = fx.stockMoves.repository.refreshAll().rows().map {
        "${it.registratorID}/${it.stringID}/${it.registratorType}/${it.transactionType}/${it.period}:${it.storeId}/${it.productId}/${it.quantity}"
    }

    @Test
    fun documentViewModelNumbersNewDocumentsUpdatesStoredOnesAndGivesMaxNumber() {
        val vm = fx.invoices
        // Waiting for the row count after each save makes each invoice finish saving before the
        // next starts, so the numbers come out as 1, 2 and 3.
        for (store in 1..3) {
            vm.stateFlowInitialize(Invoice())
            vm.initializeForm(listOf("storeId"))
            vm.updateField("storeId", store)
            vm.saveForm()
            awaitTrue { invoices().size == store }
        }
        // Re-saving the stored second invoice with store 9 must update it in place and keep its
        // number 2, giving 1:1, 2:9, 3:3.
        vm.stateFlowInitialize(invoices()[1])
        vm.updateField("storeId", 9)
        vm.saveForm()
        awaitTrue { numbers() == listOf("1:1", "2:9", "3:3") }
        runBlocking { vm.refreshMaxNumber() }
        assertEquals(3L, vm.maxNumber.value)
    }

    @Test
    fun repositoryNumbersOnInsertAndTreatsAnUnknownIdAsNew() = runBlocking {
        val repo = fx.invoices.repository
        assertEquals(0L, repo.refreshMaxNumber())
        repo.insert(Invoice(number = 50))
        val id = repo.insertOrUpdate(Invoice(id = 99, number = 50))
        assertEquals(listOf(1L to 1L, id to 2L), invoices().map { it.id to it.number })
        assertEquals(0L, repo.checkExist(99))
    }

    @Test
    fun olderDocumentStackNumbersAndSavesTheSameWay() {
        // The same numbering and update rules, checked through BaseDocumentViewModel and
        // DocumentRepository over InvoiceLegacyDao.
        val vm = BaseDocumentViewModel(DocumentRepository(InvoiceLegacyDao(fx.invoiceDao)))
        for (store in 1L..2L) {
            vm.insertOrUpdate(Invoice(storeId = store))
            // lastInsertedId becomes 1 and then 2, matching the loop's store values, because ids
            // start at 1 on an empty table.
            awaitTrue { vm.lastInsertedId.value == store }
        }
        vm.insertOrUpdate(invoices()[1].apply { storeId = 5 })
        assertEquals(listOf("1:1", "2:5"), numbers())
        vm.refreshMaxNumber()
        awaitTrue { vm.maxNumber.value == 2L }
    }

    @Test
    fun postingWritesARowPerLineRepostingUpdatesThemAndUnpostingRemovesThem() {
        val inv = fx.newInvoice(storeId = 7, date = 1000)
        val l1 = fx.addLine(inv, 11, 2.0, 5.0)
        val l2 = fx.addLine(inv, 12, 3.0, 6.0)
        // Limits the lines view model to this invoice's lines; onPost below reads them from it.
        fx.lines.setHatID(inv.id, "test")
        fx.invoices.stateFlowInitialize(inv.apply { isPosted = true })
        // Posting writes one EXPENSE stock move per line, with registrator type 1, period equal to
        // the invoice date and addLine's first number as quantity. It also writes one INFO price
        // row per line carrying the second number.
        fx.invoices.onPost(fx.regs, fx.infoRegs, fx.lines)
        val i = inv.id
        assertEquals(listOf("$i/${l1.id}/1/EXPENSE/1000:7/11/2.0", "$i/${l2.id}/1/EXPENSE/1000:7/12/3.0"), moves())
        val prices = fx.priceInfos.repository.refreshAll()
        assertEquals(listOf("$i/${l1.id}/INFO:5.0", "$i/${l2.id}/INFO:6.0"),
            prices.rows().map { "${it.registratorID}/${it.stringID}/${it.transactionType}:${it.price}" })

        // Ids captured before reposting: after the quantity change the same rows must be updated,
        // not replaced.
        val ids = fx.stockMoves.repository.refreshAll().rows().map { it.id }
        runBlocking { fx.lines.repository.update(l2.apply { quantity = 4.0 }) }
        fx.invoices.onPost(fx.regs, fx.infoRegs, fx.lines)
        assertEquals("$i/${l2.id}/1/EXPENSE/1000:7/12/4.0", moves()[1])
        assertEquals(ids, fx.stockMoves.repository.refreshAll().rows().map { it.id })

        // With isPosted false, onPost deletes both the stock moves and the price rows it wrote.
        inv.isPosted = false
        fx.invoices.onPost(fx.regs, fx.infoRegs, fx.lines)
        assertEquals(0, moves().size + prices.rows().size)
    }

    @Test
    fun headOnlyPostingGetsTheNewDocumentsIdAndLinesComeFromDetailsListWithoutDetailsVm() {
        fx.invoices.repository.isDetails = false
        val vm = InvoiceViewModel(fx.invoices.repository)
        vm.stateFlowInitialize(Invoice(date = 2000, isPosted = true, storeId = 3))
        vm.saveForm()
        vm.onPost(fx.regs, emptyList(), null)
        assertEquals(listOf("${invoices().single().id}/0/1/EXPENSE/2000:3/0/0.0"), moves())
        vm.stateFlow.value!!.isPosted = false
        vm.onPost(fx.regs, emptyList(), null)
        assertEquals(emptyList<String>(), moves())

        // With details on and no details view model passed, onPost takes the lines from
        // detailsList, here one line with id 5.
        fx.invoices.repository.isDetails = true
        val inv = fx.newInvoice().apply { isPosted = true }
        fx.invoices.stateFlowInitialize(inv)
        fx.invoices.detailsList = listOf(InvoiceLine(5, inv.id, 11, 2.0))
        fx.invoices.onPost(fx.regs, emptyList(), null)
        assertEquals(listOf("${inv.id}/5/1/EXPENSE/1000:7/11/2.0"), moves())
    }

    @Test
    fun detailsViewModelKeepsTheLinesOfItsParentAndRunsTheHookAfterSaving() {
        // Two lines on invoice a and one on another invoice; only a's lines may appear.
        val a = fx.newInvoice()
        fx.addLine(a, 11, 1.0)
        val gone = fx.addLine(a, 12, 1.0)
        fx.addLine(fx.newInvoice(), 13, 1.0)
        var linesAtHook = -1
        // The post-save hook counts the stored lines, showing that it runs after the new line is
        // written.
        val vm = object : InvoiceLineViewModel(fx.lines.repository) {
            override suspend fun onPost() { linesAtHook = repository.refreshAll().rows().size }
        }
        vm.setHatID(a.id, "test")
        vm.refreshAll()
        awaitTrue { vm.isDataRefreshed().value }
        assertEquals(listOf(11L, 12L), vm._flowList.value.map { it.productId })
        vm.refreshAllExt()
        awaitTrue { vm.isDataRefreshed().value }
        assertEquals(listOf(11L, 12L), vm._flowListExt.value.map { it.link.productId })

        vm.stateFlowInitialize(InvoiceLine(parentId = a.id))
        vm.initializeForm(listOf("productId", "quantity"))
        vm.updateField("productId", 14)
        // quantity is given as the text "2.5" and is stored as the number 2.5.
        vm.updateField("quantity", "2.5")
        vm.saveForm()
        // 3 means a's two lines plus the new one, so refreshAll inside the hook is also limited to
        // invoice a.
        awaitTrue { linesAtHook == 3 }
        runBlocking { vm.delete(gone) }
        awaitTrue { vm._flowList.value.map { it.productId to it.quantity } == listOf(11L to 1.0, 14L to 2.5) }
    }

    @Test
    fun registerRowsAreKeyedByRegistratorLineAndTypeAndDeletedByThatKey() = runBlocking {
        val repo = fx.stockMoves.repository
        // keys() concatenates registratorID, stringID and registratorType, e.g. StockMove(1, 2, 1)
        // gives "121".
        fun keys() = repo.refreshAll().rows().map { "${it.registratorID}${it.stringID}${it.registratorType}:${it.quantity}" }
        val id = repo.insertOrUpdate(StockMove(1, 1, 1, 2.0))
        // Same registrator, line and type as the first row, so insertOrUpdate returns the same id
        // and overwrites the quantity with 5.0.
        assertEquals(id, repo.insertOrUpdate(StockMove(1, 1, 1, 5.0)))
        listOf(StockMove(1, 2, 1), StockMove(1, 1, 2), StockMove(2, 1, 1)).forEach { repo.insertOrUpdate(it) }
        assertEquals(listOf("111:5.0", "121:0.0", "112:0.0", "211:0.0"), keys())
        // Removes "111"; deleteByRegistrator(1, 1) then removes every row of registrator 1 with
        // type 1, here "121".
        repo.deleteByParentTableRowId(1, 1, 1)
        repo.deleteByRegistrator(1, 1)
        assertEquals(listOf("112:0.0", "211:0.0"), keys())
        // The view model's own deleteByParentTableRowId removes "211" by the same key.
        fx.stockMoves.deleteByParentTableRowId(2, 1, 1)
        assertEquals(listOf("112:0.0"), keys())
    }

    @Test
    fun registerViewModelsDescribeTheirStandardFields() {
        // Stock moves are expected to have 6 and price infos 5 standard fields left out of
        // add/edit rendering; hideStandartFields clears the whole map.
        for ((vm, count) in listOf(fx.stockMoves to 6, fx.priceInfos to 5)) {
            vm.showStandartFields()
            assertEquals(count, vm.fieldDescriptions.values.count { !it.renderInAddEdit })
            assertEquals("Registrator ID", vm.fieldDescriptions["registratorID"]!!.placeholder)
            vm.hideStandartFields()
            assertTrue(vm.fieldDescriptions.isEmpty())
        }
    }
}
