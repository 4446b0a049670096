/*
 * Renders the library's screens under Robolectric and checks which texts they show and how often:
 * a reference's list and detail view, a document's typed fields, and the placeholder screens of
 * registers and reports. The product test also drives commonDelete through the selection manager,
 * showing that a refused beforeDelete leaves the table unchanged while an allowed one removes only
 * the selected row. The document test builds a NavHost whose movements route shows that the
 * Movements button navigates and records the UI in the main view model.
 */
package top.alteria.composeentity

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.sp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.alteria.composeentity.daemons.CommonDescribeField
import top.alteria.composeentity.daemons.FieldType
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.MainViewModel
import top.alteria.composeentity.daemons.SelfNav
import top.alteria.composeentity.daemons.commonDelete
import top.alteria.composeentity.ui.theme.styleDetailsText
import top.alteria.composeentity.ui.theme.styleListText
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @get:Rule val rule = createComposeRule()

    /**
     * Runs the semantics action that returns text layouts and reads the font size of the first
     * layout, the size the text was actually laid out with.
     */
    private fun SemanticsNodeInteraction.fontSize() = mutableListOf<TextLayoutResult>()
        .also { fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(it) }[0].layoutInput.style.fontSize

    @Test
    fun referenceUiShowsCaptionLabelsAndValuesAndADeleteRefusedByBeforeDeleteKeepsTheRows() {
        val db = SQLiteDatabase.create(null).also { GlobalContext.database = it }
        val vm = ProductViewModel(ProductRepository(registerProduct(db)))
        db.execSQL("INSERT INTO product (date, name, isMarkedForDeletion, price) VALUES (0, 'Steel', 0, 12.5), (0, 'Iron', 0, 7.25)")
        vm.showStandartFields()
        vm.fieldDescriptions["price"] = CommonDescribeField("price", FieldType.DECIMAL, "Price", "")
        vm.refreshAllExt()
        awaitTrue { vm.isDataRefreshed().value }
        val ui = UiProductUI(vm)
        // PerfectViewScreen with id 2 shows Iron as a detail view above a list of both rows.
        rule.setContent { Column { ui.PerfectViewScreen(2, "Product", true, false); ui.MainScreenList() } }
        // Labels appear once per list row plus once in the detail view, so Name and Price count 3
        // and Iron 2; with the fourth argument false, there is no Movements button.
        mapOf("Product" to 1, "Name" to 3, "Price" to 3, "Iron" to 2, "7.25" to 2, "Steel" to 1, "12.5" to 1, "Movements" to 0)
            .forEach { (text, count) -> rule.onAllNodesWithText(text).assertCountEquals(count) }
        // The first Price label and the first Iron value are laid out at 18 and 17 sp, which tells
        // the two text styles apart.
        assertEquals(listOf(18.sp, 17.sp), listOf("Price", "Iron").map { rule.onAllNodesWithText(it)[0].fontSize() })

        val main = MainViewModel().also { GlobalContext.mainViewModel = it; it.anyUI = ui }
        fun names() = DatabaseUtils.stringForQuery(db, "SELECT group_concat(name) FROM product", null)
        // Every row is selected; since beforeDelete then returns false, commonDelete removes
        // nothing.
        vm._flowListExt.value.forEach { main.uniSelectionManager!!.toggleSelection(it) }
        ui.allowDelete = false
        commonDelete()
        assertEquals("Steel,Iron", names())
        // Only Steel is deleted next, so after the refused delete this toggle leaves Steel, the
        // first row, as the sole selection.
        main.uniSelectionManager!!.toggleSelection(vm._flowListExt.value.first())
        ui.allowDelete = true
        commonDelete()
        assertEquals("Iron", names())
    }

    @Test
    fun documentUiShowsEachFieldByItsTypeAndOpensItsMovements() {
        // Builds a timestamp for the given day at 10:30:00 in the default time zone, which the
        // date fields format back as text.
        fun at(day: Int) = Calendar.getInstance().apply { set(2024, 0, day, 10, 30, 0) }.timeInMillis
        val item = CommonDescribeField("productId", FieldType.SELECT, "Item", "")
        // A SELECT field shows the name of the option whose id equals the row's productId: 2 shows
        // Iron and 1 shows Steel.
        item.options = listOf(Product(1, name = "Steel"), Product(2, name = "Iron"))
        val ui = UiDocUI(listOf(UiDoc(1, at(5), 11, 2), UiDoc(2, at(6), 12, 1)), listOf(item,
            CommonDescribeField("number", FieldType.NUMBER, "No.", ""), CommonDescribeField("date", FieldType.DATE, "Day", ""),
            CommonDescribeField("date", FieldType.DATE_TIME, "At", "")))
        val main = MainViewModel().also { GlobalContext.mainViewModel = it }
        rule.setContent {
            val nav = rememberNavController().also { main.navController = it }
            NavHost(nav, "home") {
                composable("home") { Column { ui.PerfectViewScreen(2, "Invoice", false, true); ui.MainScreenList() } }
                composable(SelfNav.viewMoviesScreen) { Text("moves") }
            }
        }
        // Document 2 appears both in the detail view and in the list, so its Steel, 12 and dates
        // count twice and document 1's once; DATE prints day/month/year and DATE_TIME adds hours
        // and minutes.
        listOf("Invoice", "Iron", "11", "05/01/2024", "05/01/2024 10:30").forEach { rule.onAllNodesWithText(it).assertCountEquals(1) }
        listOf("Steel", "12", "06/01/2024", "06/01/2024 10:30").forEach { rule.onAllNodesWithText(it).assertCountEquals(2) }
        rule.onAllNodesWithText("Item").assertCountEquals(3)
        // Clicking Movements navigates to viewMoviesScreen, makes this UI the main view model's
        // anyUI and pushes it onto its custom stack.
        rule.onNodeWithText("Movements").performClick()
        rule.onNodeWithText("moves").assertExists()
        assertSame(ui, main.anyUI)
        assertSame(ui, main.mainCustomStack.peek())
    }

    @Test
    fun registerAndReportUisShowTheirPlaceholderScreens() {
        // Every UI type starts with list and detail forms styled by the theme's list and detail
        // text styles.
        val uis = listOf(UiAccumUI(), UiInfoRegUI(), UiReportUI(), UiCursorReportUI(), UiDocUI(emptyList(), emptyList()))
        uis.forEach { assertEquals(listOf(styleListText(), styleDetailsText()), listOf(it.formList.textStyle, it.formDetail.textStyle)) }
        rule.setContent {
            Column {
                uis[0].run { PerfectViewScreen(1, "Stock", false, false); MainScreenList(1); AddEditScreen(true, 1); ViewDetailsScreen(1) }
                uis[1].run { MainScreenList(1); AddEditScreen(false, 1); ViewScreen(1); ViewDetailsScreen(1) }
                uis[2].run { PerfectViewScreen(3, "Sales", true, false); MainScreenList(1) }
                uis[3].MainScreenList(1)
                uis[4].MainScreenList(1)
            }
        }
        // "report 3" shows that PerfectViewScreen passes its id on to ViewScreen; the two
        // placeholder strings are counted over all the composed calls together.
        mapOf("Stock" to 1, "Sales" to 1, "report 3" to 1, "Not need implemented" to 8, "Not implemented for main window with parent id" to 3)
            .forEach { (text, count) -> rule.onAllNodesWithText(text).assertCountEquals(count) }
    }
}
