package top.alteria.composeentity

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import top.alteria.composeentity.daemons.BaseUI
import top.alteria.composeentity.daemons.CommonDescribeField
import top.alteria.composeentity.daemons.FieldType
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.MainViewModel
import top.alteria.composeentity.daemons.ReferenceButtonsSet
import top.alteria.composeentity.daemons.SelfNav
import top.alteria.composeentity.daemons.localization.LocalizationManager.getTranslation as tr
import top.alteria.composeentity.daemons.mainCustomStack
import top.alteria.composeentity.daemons.navigate
import top.alteria.composeentity.references.base.ReferenceIconButtonsSet

@RunWith(RobolectricTestRunner::class)
class ButtonSetsTest {
    @get:Rule val rule = createComposeRule()
    private val main = MainViewModel().also { GlobalContext.mainViewModel = it }

    @After fun noMain() { GlobalContext.mainViewModel = null }

    private fun start() = rule.setContent { BtnHost(main) }
    private fun open(ui: BaseUI, item: Any) {
        main.uniSelectionManager!!.putSingleEdit(item)
        main.navController.navigate(SelfNav.edit, mainCustomStack, ui)
        rule.waitForIdle()
    }
    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()
    private fun icon(key: String) = rule.onNodeWithContentDescription(tr(key)).performClick()
    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun goods(): Pair<RefGoodsViewModel, () -> List<String>> {
        val vm = refGoodsViewModel()
        runBlocking { listOf("Nut", "Bolt").forEach { vm.repository.insert(RefGoods(name = it, price = 2.0)) } }
        return vm to { runBlocking { vm.repository.getSQLiteResult("SELECT * FROM goods", listOf()).first() }
            .map { "$it ${it.price} ${it.isMarkedForDeletion}" } }
    }
    private fun ext(vm: RefGoodsViewModel, id: Long) = runBlocking { vm.repository.refreshSingleExt(id)!! }

    @Test
    fun referenceIconButtonsSaveMarkUnmarkAndCopy() {
        val (vm, rows) = goods()
        val ui = BtnUI(vm.btnForm(), listOf("name", "price")) { ReferenceIconButtonsSet(vm.btnForm()) }
        start()
        open(ui, ext(vm, 2))
        vm.updateField("name", "Bolt M8")
        icon("save")
        awaitTrue { rows() == listOf("1: Nut 2.0 false", "2: Bolt M8 2.0 false") }
        shows("Home")
        assertEquals(true, toast().startsWith("Form Saved!"))
        open(ui, ext(vm, 1))
        icon("markForDeletion")
        awaitTrue { rows()[0] == "1: Nut 2.0 true" }
        shows("Home")
        open(ui, ext(vm, 1))
        icon("unmarkForDeletion")
        awaitTrue { rows()[0] == "1: Nut 2.0 false" }
        open(ui, ext(vm, 2))
        icon("copy")
        assertEquals(listOf("1: Nut 2.0 false", "2: Bolt M8 2.0 false", "3: Bolt M8 2.0 false"), rows())
        shows("Edit 3: Bolt M8")
        assertEquals("Copied [id=3]", toast())
        assertEquals(3L, (main.uniSelectionManager!!.firstSelection as RefGoodsExt).link.id)
    }

    @Test
    fun referenceButtonsSaveAndToggleTheMark() {
        val (vm, rows) = goods()
        val ui = BtnUI(vm.btnForm(), listOf("name", "price")) { ReferenceButtonsSet(vm.btnForm()) }
        start()
        open(ui, ext(vm, 1))
        vm.updateField("price", "2.5")
        rule.onNodeWithText(tr("save")).performClick()
        awaitTrue { rows()[0] == "1: Nut 2.5 false" }
        shows("Home")
        for (marked in listOf(true, false)) {
            open(ui, ext(vm, 1))
            rule.onNodeWithText(tr(if (marked) "markForDeletion" else "unmarkForDeletion")).performClick()
            awaitTrue { rows()[0] == "1: Nut 2.5 $marked" }
            shows("Home")
        }
    }

    @Test
    fun invalidFormTablePartDialogAndMainScreenEdit() {
        val (vm, rows) = goods()
        vm.fieldDescriptions["price"] = CommonDescribeField("price", FieldType.DECIMAL, "Price", "")
        val ui = BtnUI(vm.btnForm(), listOf("name", "price")) { ReferenceIconButtonsSet(vm.btnForm(), haveTablePart = true) }
        start()
        open(ui, ext(vm, 1))
        vm.updateField("price", "abc")
        icon("save")
        shows("price: ${tr("must_be_decimal")}")
        assertEquals("Have troubles...", toast())
        rule.onNodeWithText(tr("close")).performClick()
        shows("Edit 1: Nut")
        vm.updateField("price", "3")
        icon("save")
        rule.onNodeWithText("取消").performClick()
        shows("Home")
        awaitTrue { rows()[0] == "1: Nut 3.0 false" }
        main.stepFromMainscreenEdit = true
        open(ui, ext(vm, 2))
        icon("save")
        rule.onNodeWithText("Warning").assertDoesNotExist()
        shows("Home")
        main.stepFromMainscreenEdit = false
        open(ui, ext(vm, 2))
        icon("save")
        rule.onNodeWithText("確度").performClick()
        shows("View 2: Bolt")
        assertSame(ui, main.anyUI)
    }
}
