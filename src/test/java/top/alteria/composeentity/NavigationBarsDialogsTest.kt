/*
 * Drives navigation, row selection, the bottom bar, the top bar and the dialog composables through
 * a Compose test rule on Robolectric. start builds a fresh in-memory product table through
 * registerProduct and puts a NavProductUI into a new MainViewModel that is also stored in
 * GlobalContext. It then resets the modified flag and the bottom bar buttons, navigates to the
 * main screen and waits until the seeded names are shown. The helpers find bottom bar buttons by
 * position, read the selection manager's list and query the table directly, so each test checks
 * both what is on screen and what is stored.
 */
package top.alteria.composeentity

import android.database.sqlite.SQLiteDatabase
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.navigation.compose.rememberNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.alteria.composeentity.daemons.AlertDialogExample
import top.alteria.composeentity.daemons.EditTablePartDialog
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.GlobalState
import top.alteria.composeentity.daemons.MainViewModel
import top.alteria.composeentity.daemons.NavigationTargets
import top.alteria.composeentity.daemons.SelfNav
import top.alteria.composeentity.daemons.SimpleAlertDialog
import top.alteria.composeentity.daemons.ValidationErrorsDialog
import top.alteria.composeentity.daemons.mainCustomStack
import top.alteria.composeentity.daemons.navigate
import top.alteria.composeentity.daemons.popBackStack

@RunWith(RobolectricTestRunner::class)
class NavigationBarsDialogsTest {
    /**
     * A compose rule allows setContent only once per test, so start, or a test's own setContent,
     * may run just once in each test.
     */
    @get:Rule val rule = createComposeRule()
    private lateinit var mvm: MainViewModel
    private lateinit var ui: NavProductUI

    private fun start(vararg names: String) {
        // GlobalContext and GlobalState outlive a single test, so start overwrites the database,
        // the main view model, the modified flag and the button visibility instead of relying on
        // test order.
        GlobalContext.database = SQLiteDatabase.create(null)
        ui = NavProductUI(ProductViewModel(ProductRepository(registerProduct(GlobalContext.database))))
        // Rows get ids in vararg order, which names() reads back through ORDER BY id.
        names.forEach { GlobalContext.database.execSQL("INSERT INTO product (name) VALUES (?)", arrayOf(it)) }
        mvm = MainViewModel().also { it.anyUI = ui; GlobalContext.mainViewModel = it }
        GlobalContext.setModified(false)
        GlobalState.showAllBottomBarButtons()
        rule.setContent { NavTestApp(mvm) }
        // runOnIdle runs after the first composition on the UI thread, when mvm.navController is
        // ready to navigate.
        rule.runOnIdle { navigate(mvm.navController, SelfNav.mainScreen, mainCustomStack, ui) }
        // Rows load off the main thread, so the test waits until every name is on screen before
        // clicking rows that may not be there yet.
        rule.waitUntil(5000) { names.all { shown(it) } }
    }

    private fun shown(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * Buttons are counted in tree order among clickable nodes under the "bottomBar" tag; the tests
     * show index 0 goes Home, 1 opens Add, 2 opens Edit and 3 asks to delete.
     */
    private fun bottom(i: Int) = rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("bottomBar")))[i]
    private fun bottomCount() = rule.onAllNodes(hasClickAction() and hasAnyAncestor(hasTestTag("bottomBar"))).fetchSemanticsNodes().size
    private fun back() = rule.onNodeWithContentDescription("back").performClick()
    private fun longPress(text: String) = rule.onNodeWithText(text).performTouchInput { longClick() }
    /**
     * Fails with a null-pointer error if the view model has no selection manager; the items are
     * cast because the list holds ProductExt rows.
     */
    private fun selected() = mvm.uniSelectionManager!!.selectedUtilitiesList.map { (it as ProductExt).link.name }
    /**
     * Reads the stored rows rather than the screen, so the delete tests see what actually stayed
     * in the table.
     */
    private fun names() = GlobalContext.database.rawQuery("SELECT name FROM product ORDER BY id", null)
        .use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }

    @Test
    fun navigateAndPopBackStackMoveBetweenScreensAndTheirUIs() {
        start("Steel")
        rule.onNodeWithText("Steel").performClick()
        rule.onNodeWithText("View Steel").assertExists()
        // Opening a row pushes a second entry, the view screen, on top of the list screen.
        assertEquals(2, mvm.mainCustomStack.size())
        val units = NavProductUI(ui.vm, "Units")
        // Both the member form and the top-level form of navigate and popBackStack are covered.
        // Navigating with another UI instance makes mvm.anyUI switch to it, and popping restores
        // the previous one.
        rule.runOnIdle { mvm.navController.navigate(SelfNav.detailsScreen, mainCustomStack, units) }
        rule.onNodeWithText("Details Units").assertExists()
        assertSame(units, mvm.anyUI)
        rule.runOnIdle { mvm.navController.popBackStack(mainCustomStack) }
        rule.onNodeWithText("View Steel").assertExists()
        assertSame(ui, mvm.anyUI)
        rule.runOnIdle { popBackStack(mvm.navController, mainCustomStack) }
        rule.onNodeWithText("Products").assertExists()
        assertEquals(1, mvm.mainCustomStack.size())
        // With the modified flag set, navigateToHome is still expected to go straight Home with no
        // dialog, leaving no back entry and the flag cleared.
        GlobalContext.setModified(true)
        rule.runOnIdle { mvm.navigateToHome() }
        rule.onNodeWithText("Home").assertExists()
        assertNull(mvm.navController.previousBackStackEntry)
        assertFalse(GlobalContext.isModified)
    }

    @Test
    fun longPressStartsASelectionThatClicksToggleUntilEmpty() {
        start("Steel", "Iron", "Copper")
        // A long press starts selection mode with Steel; plain clicks then toggle rows. A long
        // press on another row restarts the selection with only that row, and clicking the only
        // selected row empties it and ends selection mode.
        longPress("Steel")
        rule.onNodeWithText("Iron").performClick()
        assertEquals(listOf("Steel", "Iron"), selected())
        assertEquals("Steel", (mvm.uniSelectionManager!!.firstSelection as ProductExt).link.name)
        longPress("Copper")
        assertEquals(listOf("Copper"), selected())
        rule.onNodeWithText("Copper").performClick()
        assertFalse(mvm.uniSelectionManager!!.isSelectionMode)
        // Index 1 is Iron. putSingleEdit leaves just that row selected. After clearSelection, a
        // click opens the view screen instead of toggling.
        mvm.uniSelectionManager!!.putSingleEdit(ui.vm._flowListExt.value[1])
        assertEquals(listOf("Iron"), selected())
        mvm.uniSelectionManager!!.clearSelection()
        rule.onNodeWithText("Iron").performClick()
        rule.onNodeWithText("View Iron").assertExists()
        assertEquals("Iron", ui.vm.anyItem!!.link.name)
    }

    @Test
    fun bottomBarDeletesExactlyTheSelectedRowsAfterAsking() {
        start("Steel", "Iron", "Copper")
        longPress("Steel")
        rule.onNodeWithText("Copper").performClick()
        // The delete button must ask before removing anything. Only Yes deletes Steel and Copper,
        // and the selection is empty afterwards.
        bottom(3).performClick()
        rule.onNodeWithText("Are your sure to delete record(s)?").assertExists()
        rule.onNodeWithText("Delete record").assertExists()
        rule.onNodeWithText("Yes").performClick()
        rule.waitUntil(5000) { shown("Iron") && !shown("Steel") && !shown("Copper") }
        assertEquals(listOf("Iron"), names())
        assertEquals(emptyList<String>(), selected())
    }

    @Test
    fun deleteKeepsTheRowsWithNothingSelectedOnDismissAndWhenBeforeDeleteRefuses() {
        start("Steel", "Iron")
        // Three cases share one final check. With nothing selected, Yes deletes nothing. No closes
        // the dialog and clears the selection. With refuseDelete set, Yes still deletes nothing
        // but clears the selection.
        bottom(3).performClick()
        rule.onNodeWithText("Yes").performClick()
        longPress("Steel")
        bottom(3).performClick()
        rule.onNodeWithText("No").performClick()
        rule.onNodeWithText("Delete record").assertDoesNotExist()
        assertEquals(emptyList<String>(), selected())
        ui.refuseDelete = true
        longPress("Iron")
        bottom(3).performClick()
        rule.onNodeWithText("Yes").performClick()
        // The test waits for idle before reading the table, so any delete work started by Yes
        // would already have run.
        rule.waitForIdle()
        assertEquals(listOf("Steel", "Iron"), names())
        assertEquals(emptyList<String>(), selected())
    }

    @Test
    fun bottomBarAddEditReturnAndGlobalStateButtons() {
        start("Steel")
        bottom(1).performClick()
        rule.onNodeWithText("Add Products").assertExists()
        back()
        // The Edit button is expected to reset this flag and to push the edit screen, giving a
        // stack of two.
        mvm.stepFromMainscreenEdit = true
        bottom(2).performClick()
        rule.onNodeWithText("Edit Products").assertExists()
        assertFalse(mvm.stepFromMainscreenEdit)
        assertEquals(2, mvm.mainCustomStack.size())
        // The Home button empties the custom stack. With the modified flag set it asks first: No
        // stays on Products, while Yes goes Home and clears the flag.
        bottom(0).performClick()
        rule.onNodeWithText("Home").assertExists()
        assertTrue(mvm.mainCustomStack.isEmpty())
        rule.runOnIdle { navigate(mvm.navController, SelfNav.mainScreen, mainCustomStack, ui) }
        GlobalContext.setModified(true)
        bottom(0).performClick()
        rule.onNodeWithText("No").performClick()
        rule.onNodeWithText("Products").assertExists()
        bottom(0).performClick()
        rule.onNodeWithText("Yes").performClick()
        rule.onNodeWithText("Home").assertExists()
        assertFalse(GlobalContext.isModified)
        // All buttons shown gives four. Hiding Add leaves three, and hideAllBottomBarButtons still
        // leaves one. waitForIdle lets the bar recompose after each GlobalState change.
        assertEquals(4, bottomCount())
        GlobalState.showAddButton = false
        rule.waitForIdle()
        assertEquals(3, bottomCount())
        GlobalState.hideAllBottomBarButtons()
        rule.waitForIdle()
        assertEquals(1, bottomCount())
        GlobalState.showAllBottomBarButtons()
        rule.waitForIdle()
        assertEquals(4, bottomCount())
    }

    @Test
    fun topBarBackPopsTheScreen() {
        start("Steel")
        rule.onNodeWithText("Steel").performClick()
        // add and edit are built as current + "/ADD" and current + "/EDIT". After back, current is
        // expected to be empty, so add reads "/ADD".
        NavigationTargets.current = "orders"
        assertEquals("orders/ADD" to "orders/EDIT", NavigationTargets.add to NavigationTargets.edit)
        back()
        rule.onNodeWithText("Products").assertExists()
        assertEquals(1, mvm.mainCustomStack.size())
        assertEquals("/ADD", NavigationTargets.add)
    }

    @Test
    fun topBarAsksWhenModifiedClearsTheSelectionAndDoesNothingOnTheStartScreen() {
        // The top bar's back asks first while the form is modified: No keeps the view screen, and
        // Yes pops it and clears the flag. On the list with a selection, back goes Home and clears
        // the selection. On Home, back shows no confirm dialog even while modified.
        start("Steel")
        rule.onNodeWithText("Steel").performClick()
        GlobalContext.setModified(true)
        back()
        rule.onNodeWithText("No").performClick()
        rule.onNodeWithText("View Steel").assertExists()
        back()
        rule.onNodeWithText("Yes").performClick()
        rule.onNodeWithText("Products").assertExists()
        assertEquals(1, mvm.mainCustomStack.size())
        assertFalse(GlobalContext.isModified)
        longPress("Steel")
        back()
        rule.onNodeWithText("Home").assertExists()
        assertEquals(emptyList<String>(), selected())
        GlobalContext.setModified(true)
        back()
        rule.onNodeWithText("Escape Screen").assertDoesNotExist()
        rule.onNodeWithText("Home").assertExists()
    }

    @Test
    fun validationErrorsAndTablePartDialogsShowAndAnswer() {
        // errors is snapshot state, so emptying it in the close callback swaps this dialog for
        // EditTablePartDialog. Each error is shown as "field: message".
        var errors by mutableStateOf(mapOf("name" to "Required", "email" to "Invalid email"))
        val answers = mutableListOf<String>()
        rule.setContent {
            if (errors.isNotEmpty()) ValidationErrorsDialog(errors) { errors = emptyMap() }
            else EditTablePartDialog({ answers += "confirm" }, { answers += "cancel" })
        }
        rule.onNodeWithText("name: Required").assertExists()
        rule.onNodeWithText("email: Invalid email").assertExists()
        rule.onNodeWithText("Close Me Please").performClick()
        rule.onNodeWithText("name: Required").assertDoesNotExist()
        // The two table-part buttons must call the confirm and cancel callbacks in the order they
        // are clicked.
        rule.onNodeWithText("確度").performClick()
        rule.onNodeWithText("取消").performClick()
        assertEquals(listOf("confirm", "cancel"), answers)
    }

    @Test
    fun simpleAlertNeedsViewModelAndNavControllerAndAlertExampleFollowsTheFlag() {
        val mvm = MainViewModel()
        var vmArg by mutableStateOf<MainViewModel?>(null)
        var example by mutableStateOf(false)
        val calls = mutableListOf<String>()
        rule.setContent {
            val nc = rememberNavController()
            // An empty dismissButtonText means no No button is shown. While vmArg is null, Yes
            // calls nothing; once it is set, Yes calls the confirm callback.
            if (!example) SimpleAlertDialog({ calls += "dismiss" }, { calls += "confirm" }, "Escape", "Sure?",
                Icons.Default.Delete, GlobalContext.context, 1, vmArg, nc, dismissButtonText = "")
            else AlertDialogExample({ calls += "dismiss" }, { calls += "confirm" }, "Delete?", "Sure?",
                Icons.Default.Delete, GlobalContext.context, 1, mvm, nc)
        }
        rule.onNodeWithText("No").assertDoesNotExist()
        rule.onNodeWithText("Yes").performClick()
        assertEquals(emptyList<String>(), calls)
        vmArg = mvm
        rule.onNodeWithText("Yes").performClick()
        assertEquals(listOf("confirm"), calls)
        // AlertDialogExample is shown only while _showDialog is true. No calls dismiss and ends
        // selection mode. Yes calls confirm and hides the dialog, leaving _showDialog false.
        example = true
        rule.onNodeWithText("Delete?").assertDoesNotExist()
        mvm._showDialog.value = true
        mvm.uniSelectionManager!!.toggleSelection("row")
        rule.onNodeWithText("No").performClick()
        assertFalse(mvm.uniSelectionManager!!.isSelectionMode)
        rule.onNodeWithText("Yes").performClick()
        rule.onNodeWithText("Delete?").assertDoesNotExist()
        assertEquals(listOf("confirm", "dismiss", "confirm"), calls)
        assertFalse(mvm._showDialog.value)
    }
}
