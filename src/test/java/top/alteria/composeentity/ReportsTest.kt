/*
 * Tests the report layer against an in-memory SQLite database that registerRpt fills with six
 * sales rows. The tests cover a repository that groups and sums filtered rows, and a view model
 * that saves condition fields as JSON, reports with them and restores them. They also cover
 * cancelling an older report run, parsing saved conditions, a cursor-based report, the free-SQL
 * view model and the cursor report's settings buttons. Each test opens its own database through
 * db(), which also installs it as GlobalContext.database, so library code and fixtures share one
 * connection. selectInMain replaces GlobalContext.mainViewModel, and the @After methods reset it
 * so that no test sees another test's selection.
 */
package top.alteria.composeentity

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.lifecycle.ViewModelStore
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.*
import top.alteria.composeentity.daemons.FilterOperation.*
import top.alteria.composeentity.free.base.*
import top.alteria.composeentity.reports.base.ReportEntity
import top.alteria.composeentity.reports.base.ReportEntityExt
import top.alteria.composeentity.reportscursor.base.CommonReportRepositoryC
import top.alteria.composeentity.reportscursor.base.ReportCursorSettingsButtonsSet
import top.alteria.composeentity.reportscursor.base.ReportViewModel
import java.util.Collections

/**
 * The JSON both view models are expected to write when both condition fields are on: amount
 * between the entity's minAmount and maxAmount, and region like its regionLike.
 */
private const val SAVED = """[{"field":"amount","on":true,"op":"between","valueField1":"minAmount","valueField2":"maxAmount"},""" +
    """{"field":"region","on":true,"op":"like","valueField1":"regionLike"}]"""

/**
 * A fresh in-memory database per call, also installed globally so library code that reads
 * GlobalContext.database works on the same tables as the DAO.
 */
private fun db() = SQLiteDatabase.create(null).also { GlobalContext.database = it }
/**
 * Renders rows as "region=total" joined by ", ", so a single string assertion checks both the
 * order and the sums.
 */
private fun List<RptRowExt>.text() = joinToString { "${it.link.name}=${it.link.total}" }
/**
 * Settings that already hold SAVED and its values 10, 100 and "N%"; with both conditions on they
 * keep North's 20 and 30 (total 50) and drop every South row.
 */
private fun saved() = RptSettings(1, conditions = SAVED, minAmount = 10.0, maxAmount = 100.0, regionLike = "N%")
/**
 * The repository and the view model are both anonymous subclasses, so each test can build them
 * around any DAO, including a recording one.
 */
private fun freeVm(dao: SQLiteFreeTopDao) = object : FreeReportResultViewModel(object : FreeRepository(dao) {}) { override val reportName = "sales" }
/**
 * Installs a new MainViewModel whose selection manager holds item as the single edited item, for
 * code that takes the current selection from the global context.
 */
private fun selectInMain(item: Any) { GlobalContext.mainViewModel = MainViewModel().apply { uniSelectionManager!!.putSingleEdit(item) } }

@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    /**
     * Clears the main view model that selectInMain installs, so the next test starts without a
     * selection.
     */
    @After fun noMain() { GlobalContext.mainViewModel = null }
    // Field state writes post Compose's snapshot apply to the main looper; run it before Robolectric drops it with the queue.
    @After fun runPendingMainLooperWork() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun reportRepositoryGroupsTheFilteredRowsAndRunsAGivenQuery() {
        val repo = RptRepository(registerRpt(db()))
        repo.filter = Filter(mapOf("amount" to GreaterThan(10)))
        // Default settings group by region and sum amount as total, the two columns rptRows reads.
        val rows = runBlocking { repo.generateReport(RptSettingsExt(RptSettings())).first() }
        // With amount > 10, North's 5 drops out: North 20+30 = 50 and South 50+200+12 = 262.
        assertEquals("North=50.0, South=262.0", rows.text())
        val given = "SELECT region, SUM(amount) AS total FROM rpt_sale WHERE city = ? GROUP BY region"
        // The given query binds "Rome" to city and sums only 50+200 = 250, ignoring the
        // repository's filter.
        assertEquals("South=250.0", runBlocking { repo.generateReport(given, arrayOf("Rome")).first() }.text())
    }

    @Test
    fun reportViewModelSavesConditionsGeneratesRowsAndRestoresFieldStates() {
        val dao = registerRpt(db())
        val vm = RptViewModel(RptRepository(dao))
        vm.stateFlowInitialize(RptSettings())
        vm.initializeForm(listOf("name", "minAmount", "maxAmount", "regionLike"))
        // Form values go in as strings, yet the stored row reads back 10.0 and 100.0, so saveForm
        // converts them to the entity's Double fields.
        listOf("name" to "Sales", "minAmount" to "10", "maxAmount" to "100", "regionLike" to "N%").forEach { vm.updateField(it.first, it.second) }
        vm.fieldDescriptions.values.forEach { (it as ConditionField).state = true }
        vm.saveForm()
        // Saving completes asynchronously; lastInsertedId turns positive only once the insert has
        // happened.
        awaitTrue { vm.lastInsertedId.value > 0 }
        val stored = runBlocking { dao.query(CEQuery("SELECT * FROM rpt_settings")).first() }.single()
        assertEquals(listOf("Sales", 10.0, 100.0, SAVED), listOf(stored.name, stored.minAmount, stored.maxAmount, stored.conditions))

        vm.anyItem = RptSettingsExt(stored)
        vm.generateReport()
        // Between 10 and 100 keeps 20 and 30 in North and 50 and 12 in South; like N% then drops
        // South, leaving North=50.0.
        awaitTrue { vm.rows.isNotEmpty() }
        assertEquals("North=50.0", vm.rows.text())
        // resultConditions holds the parsed operations keyed by condition field name, each
        // carrying its on flag.
        assertEquals(mapOf("amount" to Between(10.0, 100.0, true), "region" to Like("N%", true)), vm.repository.resultConditions)

        // The states are switched off first, so the asserted true values can only come from
        // setFilterFieldStatus reading the item selected in the main view model.
        vm.fieldDescriptions.values.forEach { (it as ConditionField).state = false }
        selectInMain(vm.anyItem!!)
        vm.setFilterFieldStatus()
        val fields = vm.fieldDescriptions.mapValues { (_, f) -> (f as ConditionField).state to f.condition }
        assertEquals(mapOf("amount" to (true to Between(10.0, 100.0, true)), "region" to (true to Like("N%", true))), fields)
    }

    @Test
    fun aConditionWhoseValueFieldIsMissingLeavesTheReportUnfiltered() {
        val vm = RptViewModel(RptRepository(registerRpt(db())))
        // This field reads its value from cityName, which RptSettings has no property for; the
        // assertions show that the whole condition map then comes out empty, not just this entry.
        vm.fieldDescriptions["city"] = ConditionField(state = true, condition = Equals("x"), fieldName = "cityName",
            valueField = vm.fieldDescriptions["region"]!!, label = "City")
        vm.fieldDescriptions.values.forEach { (it as ConditionField).state = true }
        vm.anyItem = RptSettingsExt(saved())
        vm.generateReport()
        awaitTrue { vm.rows.isNotEmpty() }
        assertEquals(emptyMap<String, Any>(), vm.repository.resultConditions)
        // Unfiltered, all six sales count: North 5+20+30 = 55 and South 50+200+12 = 262.
        assertEquals("North=55.0, South=262.0", vm.rows.text())
    }

    @Test
    fun aNewReportStopsTheRunBeforeItSoOlderRowsNeverReplaceNewerOnes() {
        // The gate holds back the first run's rows; runs counts repository calls so that only the
        // first call is wrapped.
        val gate = CompletableDeferred<Unit>()
        var runs = 0
        var firstRunEnded = false
        val vm = RptViewModel(object : RptRepository(registerRpt(db())) {
            // The wrapper emits nothing until the gate completes; onCompletion records when the
            // first flow ends, whether it finished or was cancelled.
            override fun generateReport() = super.generateReport().let { rows ->
                if (runs++ > 0) rows else flow { gate.await(); emitAll(rows) }.onCompletion { firstRunEnded = true }
            }
        })
        vm.anyItem = RptSettingsExt(saved())
        // The first run starts with every condition field off; the second run, started after they
        // are switched on, is not gated and yields North=50.0.
        vm.generateReport()
        vm.fieldDescriptions.values.forEach { (it as ConditionField).state = true }
        vm.generateReport()
        awaitTrue { vm.rows.isNotEmpty() }
        // Releasing the gate only now means the first run could only overwrite the newer rows
        // after they had been shown; vm.rows must still hold the filtered result once that flow
        // has ended.
        gate.complete(Unit)
        awaitTrue { firstRunEnded }
        assertEquals("North=50.0", vm.rows.text())
    }

    @Test
    fun parseConditionsReadsEachOperationAgainstTheEntityFields() {
        val e = saved()
        // parse builds a one-condition JSON whose first value field is minAmount (10.0 in saved())
        // and returns the operation under key "f", or null when there is none.
        fun parse(op: String, extra: String = "") =
            parseConditions("""[{"field":"f","on":false,"op":"$op","valueField1":"minAmount"$extra}]""", e)["f"]
        // Each comparison symbol maps to its operation, carrying minAmount's value and the
        // condition's on flag, here false.
        assertEquals(listOf(Equals(10.0, false), NotEquals(10.0, false), GreaterThan(10.0, false), LessThan(10.0, false),
            GreaterThanOrEqual(10.0, false), LessThanOrEqual(10.0, false)), listOf("=", "<>", ">", "<", ">=", "<=").map { parse(it) })
        // Op names match regardless of case; BETWEEN takes its upper bound from valueField2,
        // maxAmount = 100.0.
        assertEquals(Between(10.0, 100.0, false), parse("BETWEEN", ""","valueField2":"maxAmount""""))
        // Like receives its value as text, so the Double 10.0 becomes "10.0".
        assertEquals(Like("10.0", false), parse("like"))
        // Without a values array, in yields an empty list rather than failing; not in takes its
        // list from values.
        assertEquals(InList(emptyList(), false), parse("in"))
        assertEquals(NotInList(listOf("Oslo", "Rome"), false), parse("not in", ""","values":["Oslo","Rome"]"""))
        // An unknown op leaves out only its own key, unlike the failures below, which clear the
        // whole map.
        assertEquals(null, parse("~"))
        // one unreadable condition empties the whole map, as does a missing value field or broken JSON
        assertEquals(emptyMap<String, Any>(), parseConditions(SAVED.replace("maxAmount", "nothing"), e))
        assertEquals(emptyMap<String, Any>(), parseConditions("""[{"field":"f","op":">"}]""", e))
        assertEquals(emptyMap<String, Any>(), parseConditions("[{", e))
    }

    @Test
    fun cursorReportSavesItsConditionsThenPublishesAnEmptyCursorAtOnceThenTheResult() {
        // The gate keeps generateCursorReport suspended, so the state published before the result
        // arrives can be inspected.
        val gate = CompletableDeferred<Unit>()
        val vm = RptCursorViewModel(object : RptCursorRepository(registerRpt(db())) {
            override suspend fun generateCursorReport() = gate.await().let { super.generateCursorReport() }
        })
        // The values the JSON's value fields point at come from this initial state, not from the
        // form fields.
        vm.stateFlowInitialize(RptSettings(minAmount = 10.0, maxAmount = 100.0, regionLike = "N%"))
        vm.initializeForm(listOf("name", "conditions"))
        vm.fieldDescriptions.values.forEach { (it as ConditionField).state = true }
        vm.saveForm()
        // formData receives the JSON synchronously inside saveForm, while anyItem is set only once
        // the saved record comes back.
        assertEquals(SAVED, vm.formData["conditions"])
        awaitTrue { vm.anyItem != null }
        assertEquals(SAVED, vm.anyItem!!.link.conditions)
        vm.generateReport()
        // Right after generateReport the view model publishes an empty cursor and marks the data
        // as not refreshed.
        assertEquals(listOf(0, false), listOf(vm.resFlow.value!!.count, vm.isDataRefreshed().value))
        gate.complete(Unit)
        awaitTrue { vm.isDataRefreshed().value }
        // Once released, the query runs with SAVED's conditions and gives the same North=50.0 as
        // the list-based report.
        assertEquals("North=50.0", vm.resFlow.value!!.rptRows().text())
    }

    @Test
    fun freeSqlQueriesWithArgumentsAndCountsChangedRows() {
        val dao = SQLiteFreeTopDao(db().also { registerRpt(it) })
        // Of the South rows, only Milan's 12 is not above 20, leaving Rome's 50 and 200 in id
        // order; use closes the cursor after reading.
        dao.queryFree(CEQuery("SELECT city FROM rpt_sale WHERE region = ? AND amount > ? ORDER BY id", listOf("South", 20)))
            .use { assertEquals(listOf("Rome", "Rome"), List(it.count) { i -> it.moveToPosition(i); it.getString(0) }) }
        val vm = freeVm(dao)
        vm.fetchReportResult("SELECT COUNT(*) FROM rpt_sale WHERE region = ?", arrayOf("North"))
        awaitTrue { vm.queryResult.value != null }
        val first = vm.queryResult.value!!
        // North has three sales rows.
        assertEquals(3, first.run { moveToFirst(); getInt(0) })
        // a null argument binds as NULL; the cursor it replaces, and the last one with the view model, are closed
        vm.fetchReportResultS(CEQuery("SELECT COALESCE(?, 'none')", listOf(null)))
        awaitTrue { vm.queryResult.value !== first }
        assertTrue(first.isClosed)
        assertEquals("none", vm.queryResult.value!!.run { moveToFirst(); getString(0) })
        // Adds 1 to each South row; intRes then reports the three changed rows.
        vm.execSQL("UPDATE rpt_sale SET amount = amount + ? WHERE region = ?", arrayOf(1, "South"))
        awaitTrue { vm.intRes.value == 3 }
        // Clearing a store that holds the view model runs its onCleared, which must close the
        // cursor it still publishes.
        ViewModelStore().apply { put("free", vm) }.clear()
        assertTrue(vm.queryResult.value!!.isClosed)
    }

    @Test
    fun freeSqlSkipsFetchesWhileRefreshListIsOffAndBadSqlFails() {
        // A synchronized list lets the DAO record queries from whatever thread the view model
        // queries on.
        val calls = Collections.synchronizedList(mutableListOf<String>())
        val dao = object : SQLiteFreeTopDao(db()) {
            override fun queryFree(query: CEQuery) = super.queryFree(query).also { calls += query.sql }
        }
        val vm = freeVm(dao)
        // While refreshList is false both fetch methods return without reaching the DAO, so only
        // the third query is recorded.
        vm.refreshList = false
        vm.fetchReportResult("SELECT 1", arrayOf())
        vm.fetchReportResultS(CEQuery("SELECT 2"))
        vm.refreshList = true
        vm.fetchReportResultS(CEQuery("SELECT 3"))
        awaitTrue { vm.queryResult.value != null }
        assertEquals(listOf("SELECT 3"), calls)
        // perform lets the SQLite error for a missing table reach the caller.
        assertThrows(SQLiteException::class.java) { runBlocking { dao.perform(CEQuery("UPDATE nowhere SET x = ?", listOf(1))) } }
    }
}

/**
 * These aliases keep the cast below readable; they name the base report entity types the buttons
 * set is typed with.
 */
private typealias RX = ReportEntityExt<ReportEntity>
private typealias RDao = CeSuperTopDAO<ReportEntity, RX>

@RunWith(RobolectricTestRunner::class)
class ReportCursorSettingsButtonsSetTest {
    @get:Rule val compose = createComposeRule()
    @After fun noMain() { GlobalContext.mainViewModel = null }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun waitsForTheReportResultThenSetsTheConditionFieldStates() {
        // The state and anyItem both hold saved(), and selectInMain makes it the main view model's
        // selection, which the buttons set restores field states from.
        val vm = RptCursorViewModel(RptCursorRepository(registerRpt(db())))
        vm.stateFlowInitialize(saved())
        vm.anyItem = RptSettingsExt(saved())
        selectInMain(vm.anyItem!!)
        // ReportCursorSettingsButtonsSet takes a view model typed by the library's base entity
        // types, so the fixture's model is cast unchecked to that type.
        val anyVm = vm as ReportViewModel<BaseEntity, FreeBaseEntityExt<BaseEntity>, ReportEntity, RX, RDao, CommonReportRepositoryC<ReportEntity, RX, RDao>>
        compose.setContent { ReportCursorSettingsButtonsSet(anyVm).ButtonsSet(0) }
        // Any node carrying progress-bar range info counts as the spinner.
        val spinner = SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)
        // Before a report runs, the button set shows exactly one spinner and leaves region's state
        // off.
        compose.onAllNodes(spinner).assertCountEquals(1)
        assertFalse((vm.fieldDescriptions["region"] as ConditionField).state)
        // generateReport starts on the UI thread, as it would from a click.
        compose.runOnUiThread { vm.generateReport() }
        awaitTrue { vm.isDataRefreshed().value }
        // Once the result has arrived, the spinner goes away and the condition states are taken
        // from the selected settings, so region is on.
        compose.onAllNodes(spinner).assertCountEquals(0)
        assertTrue((vm.fieldDescriptions["region"] as ConditionField).state)
    }
}
