/*
 * Compose UI tests, run under Robolectric, that render form fields through FieldsForm and the
 * filter and sort dropdowns, then check what reaches the form data and the callbacks. Each test
 * builds a form with fieldsViewModel from field descriptions and drives it by node text or content
 * description. It then reads vm.formData, validateForm() and the values collected from onChange or
 * onEndEditing. Setup installs an in-memory database, the COMMON dropdown style and a New York
 * default time zone; tearDown restores the zone afterwards. Date tests compute expected millis
 * with day() and expected labels with fmt(), both in that same zone, so they agree with what the
 * pickers store and show.
 */
package top.alteria.composeentity

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import top.alteria.composeentity.daemons.BetweenConditionField
import top.alteria.composeentity.daemons.CommonDescribeField
import top.alteria.composeentity.daemons.CommonDescribeSelectField
import top.alteria.composeentity.daemons.ConditionField
import top.alteria.composeentity.daemons.CustomField
import top.alteria.composeentity.daemons.DropdownMenuStyles
import top.alteria.composeentity.daemons.FieldType
import top.alteria.composeentity.daemons.FilterDto
import top.alteria.composeentity.daemons.FilterOperation
import top.alteria.composeentity.daemons.FilterOperationDropdown
import top.alteria.composeentity.daemons.FormType
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.SimpleDataPickerDialog
import top.alteria.composeentity.daemons.SortDropdownMenuContent
import top.alteria.composeentity.daemons.filterFieldsToJson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

@RunWith(RobolectricTestRunner::class)
class FieldRenderersTest {
    @get:Rule val rule = createComposeRule()
    /**
     * Read once per test instance, before setUp replaces it, so tearDown can restore the
     * process-wide default for later tests.
     */
    private val zone = TimeZone.getDefault()

    // A user west of UTC, where the picker's UTC-midnight day is still the day before.
    @Before fun setUp() {
        // The default zone is global to the JVM, which is why it is put back in tearDown.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        GlobalContext.database = SQLiteDatabase.create(null)
        // Most tests expect COMMON menu items; tilesDropdownAndSortNone switches to TILES for
        // itself.
        GlobalContext.dropdownMenyStyle = DropdownMenuStyles.COMMON
    }

    @After fun tearDown() = TimeZone.setDefault(zone)

    /**
     * Local-time millis for day d of the current month at h:m with seconds and millis zeroed, e.g.
     * day(20, 14, 30) is 14:30 on the 20th in New York time.
     */
    private fun day(d: Int, h: Int = 0, m: Int = 0) = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, d); set(Calendar.HOUR_OF_DAY, h); set(Calendar.MINUTE, m)
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Formats in the default zone; dd/MM/yyyy is the label the date field is expected to show.
     */
    private fun fmt(millis: Long, pattern: String = "dd/MM/yyyy") = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    /**
     * Matches a picker node whose text contains the day between a space and a comma, so pickDay(1)
     * cannot hit 11 or 21.
     */
    private fun pickDay(d: Int) = rule.onNode(hasText(" $d, ", substring = true)).performClick()

    @Test
    fun textFieldWritesTheFormAndShowsABadEmail() {
        val changes = mutableListOf<Any>()
        val ended = mutableListOf<String>()
        val vm = fieldsViewModel(
            CommonDescribeField("name", FieldType.TEXT, "Name", "Product name", onChange = { changes += it }, onEndEditing = { ended += it }),
            CommonDescribeField("email", FieldType.EMAIL, "Email", "you@mail.com"))
        // Cleared first, so the later check shows the text edit itself set the modified flag.
        GlobalContext.setModified(false)
        rule.setContent { FieldsForm(vm) }
        // Clicking the field is expected to show its placeholder.
        rule.onNodeWithText("Name").performClick()
        rule.onNodeWithText("Product name").assertExists()
        rule.onNodeWithText("Name").performTextInput("Steel")
        // onChange gets every value: the typed "Steel", then the replacement "Iron".
        rule.onNodeWithText("Steel").performTextReplacement("Iron")
        assertEquals("Iron", vm.formData["name"])
        assertTrue(GlobalContext.isModified)
        assertEquals(listOf("Steel", "Iron"), changes)
        // Typing into the email field ends editing of name, so onEndEditing fires once with
        // "Iron".
        rule.onNodeWithText("Email").performTextInput("bob@")
        assertEquals(listOf("Iron"), ended)
        // "bob@" fails email validation and shows the error text; replacing it with a full address
        // passes and removes the error.
        assertFalse(vm.validateForm())
        rule.onNodeWithText("Invalid email format").assertExists()
        rule.onNodeWithText("bob@").performTextReplacement("bob@mail.com")
        assertTrue(vm.validateForm())
        rule.onNodeWithText("Invalid email format").assertDoesNotExist()
    }

    @Test
    fun passwordsAreMaskedNumbersCheckedAndReadOnlyFieldsLocked() {
        // PIN is a number password, Quantity a number, and the last three fields are read-only
        // text, switch and date.
        val vm = fieldsViewModel(CommonDescribeField("pin", FieldType.NUMBER_PASSWORD, "PIN", ""),
            CommonDescribeField("qty", FieldType.NUMBER, "Quantity", ""),
            CommonDescribeField("code", FieldType.TEXT, "Code", "", readOnly = true),
            CommonDescribeField("active", FieldType.BOOLEAN, "Active", "", readOnly = true),
            CommonDescribeField("date", FieldType.DATE, "Date", "", readOnly = true))
        // Set before composing, so the read-only field starts out showing A-7.
        vm.updateField("code", "A-7")
        rule.setContent { FieldsForm(vm) }
        // The PIN digits are stored, but the node is marked as a password and "1234" is never
        // shown as text.
        rule.onNodeWithText("PIN").performTextInput("1234")
        assertEquals("1234", vm.formData["pin"])
        rule.onNodeWithText("1234").assertDoesNotExist()
        rule.onNodeWithText("PIN").assert(SemanticsMatcher.keyIsDefined(SemanticsProperties.Password))
        // "12a" fails the integer check, while "12" passes.
        rule.onNodeWithText("Quantity").performTextInput("12a")
        assertFalse(vm.validateForm())
        rule.onNodeWithText("The value must be an integer").assertExists()
        rule.onNodeWithText("12a").performTextReplacement("12")
        assertTrue(vm.validateForm())
        // Read-only text is not editable; the only toggleable node, the read-only switch, and the
        // read-only date button are both disabled.
        rule.onNodeWithText("A-7").assert(SemanticsMatcher.expectValue(SemanticsProperties.IsEditable, false))
        rule.onNode(isToggleable()).assertIsNotEnabled()
        rule.onNodeWithContentDescription("Date").assertIsNotEnabled()
    }

    @Test
    fun dateFieldShowsAndStoresThePickedDay() {
        val changes = mutableListOf<Any>()
        val vm = fieldsViewModel(CommonDescribeField("date", FieldType.DATE, "Date", "No date", onChange = { changes += it }))
        rule.setContent { FieldsForm(vm) }
        rule.onNodeWithText("No date").assertExists()
        rule.onNodeWithContentDescription("Date").performClick()
        // OK stores the picked day's local midnight as a string in the form, while onChange
        // receives it as a Long.
        pickDay(10)
        rule.onNodeWithText("OK").performClick()
        assertEquals(day(10).toString(), vm.formData["date"])
        assertEquals(listOf<Any>(day(10)), changes)
        rule.onNodeWithText(fmt(day(10))).assertExists()
        rule.onNodeWithContentDescription("Date").performClick()
        // Cancelling after picking 20 must keep day 10. Reopening and pressing OK again leaves 10
        // and closes the dialog, so no OK node remains.
        pickDay(20)
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithContentDescription("Date").performClick()
        rule.onNodeWithText("OK").performClick()
        assertEquals(day(10).toString(), vm.formData["date"])
        rule.onNodeWithText("OK").assertDoesNotExist()
    }

    @Test
    fun dateTimeFieldCombinesThePickedDayWithTheTimeDialog() {
        val vm = fieldsViewModel(CommonDescribeField("at", FieldType.DATE_TIME, "At", ""))
        rule.setContent { FieldsForm(vm) }
        rule.onNodeWithContentDescription("At").performClick()
        pickDay(20)
        // OK on the date opens a platform TimePickerDialog; the next lines set it to 14:30 and
        // press its positive button.
        rule.onNodeWithText("OK").performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(14, 30) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work queued by the time dialog's button before the form value is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The stored value is the picked day plus the chosen time, e.g. day(20, 14, 30).
        assertEquals(day(20, 14, 30).toString(), vm.formData["at"])
        rule.onNodeWithText(fmt(day(20, 14, 30), "dd/MM/yyyy HH:mm")).assertExists()
    }

    @Test
    fun datePickerReportsTheDayAloneOrItsStartingValue() {
        val picked = mutableListOf<Pair<String, Long>>()
        val dismissed = mutableListOf<Boolean>()
        // The dialog starts at 09:00 on day 3.
        rule.setContent { SimpleDataPickerDialog(day(3, 9)).MyDatePickerDialog({ s, m -> picked += s to m }, { dismissed += it }) }
        // OK with no new pick reports the starting value with its 09:00 kept, next to that day's
        // label. A picked day reports local midnight, e.g. day(12).
        rule.onNodeWithText("OK").performClick()
        pickDay(12)
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Cancel").performClick()
        assertEquals(listOf(fmt(day(3)) to day(3, 9), fmt(day(12)) to day(12)), picked)
        // The dismiss callback gets false after each OK and true for Cancel.
        assertEquals(listOf(false, false, true), dismissed)
    }

    @Test
    fun booleanFieldSwitchesTrueAndFalse() {
        val changes = mutableListOf<Any>()
        val vm = fieldsViewModel(CommonDescribeField("active", FieldType.BOOLEAN, "Active", "", onChange = { changes += it }))
        rule.setContent { FieldsForm(vm) }
        rule.onNodeWithText("Active").assertExists()
        // Each toggle stores the text "true" or "false", while onChange receives Booleans.
        rule.onNode(isToggleable()).performClick()
        assertEquals("true", vm.formData["active"])
        rule.onNode(isToggleable()).performClick()
        assertEquals("false", vm.formData["active"])
        assertEquals(listOf<Any>(true, false), changes)
    }

    @Test
    fun selectFieldShowsTheChosenNameAndWritesThePickedId() {
        // Products inserted into the in-memory database become the select options; insert returns
        // their ids.
        val dao = registerProduct(GlobalContext.database)
        val (steel, iron) = runBlocking { dao.insert(Product(name = "Steel")) to dao.insert(Product(name = "Iron")) }
        val picked = mutableListOf<Any>()
        val ended = mutableListOf<Any>()
        val select = CommonDescribeSelectField<Product, ProductExt, ProductViewModel>(fieldName = "analog",
            fieldType = FieldType.SELECT, label = "Analog", placeholder = "None", emptyEntity = Product(),
            viewModel = ProductViewModel(ProductRepository(dao)), onChange = { picked += it }, onEndEditing = { ended += it })
        val vm = fieldsViewModel(select)
        // Preselects Iron by its id, so the field starts out showing Iron's name.
        vm.updateField("analog", iron)
        rule.setContent { FieldsForm(vm) }
        // the options arrive on the IO thread; their write reaches the composition once applied
        rule.waitUntil(5000) { Snapshot.sendApplyNotifications(); rule.onAllNodes(hasText("Iron")).fetchSemanticsNodes().isNotEmpty() }
        // Clicking the shown name opens the options; picking Steel writes Steel's id into the
        // form.
        rule.onNodeWithText("Iron").performClick()
        rule.onNodeWithText("Steel").performClick()
        assertEquals(steel.toString(), vm.formData["analog"])
        // onChange gets the picked entity, whose string form is "1: Steel", and onEndEditing gets
        // the same values.
        assertEquals(listOf("1: Steel"), picked.map { it.toString() })
        assertEquals(picked, ended)
        rule.onNodeWithText("Steel").assertExists()
        rule.onNodeWithText("Iron").assertDoesNotExist()
    }

    @Test
    fun customFieldDrawsItsContentWithTheFormType() {
        val vm = fieldsViewModel()
        // The content receives the form and a FormType. Drawn by FieldsForm, the type arrives as
        // null; RenderCustom passes LIST, as the two button texts show.
        val custom = CustomField(fieldName = "note", content = { form, type ->
            Button(onClick = { form.updateField("name", "From $type") }) { Text("Custom $type") }
        }, viewModel = vm.form)
        // Registered in fieldDescriptions so that FieldsForm draws it as well.
        vm.fieldDescriptions["note"] = custom
        rule.setContent { Column { FieldsForm(vm); custom.RenderCustom(FormType.LIST) } }
        rule.onNodeWithText("Custom null").performClick()
        assertEquals("From null", vm.formData["name"])
        rule.onNodeWithText("Custom LIST").performClick()
        assertEquals("From LIST", vm.formData["name"])
    }

    @Test
    fun conditionFieldKeepsStateAndOperationInStepWithTheUser() {
        val vm = fieldsViewModel()
        val changes = mutableListOf<Any>()
        val condition = ConditionField(state = false, condition = FilterOperation.Equals(Any()), fieldName = "minPrice",
            valueField = CommonDescribeField("minPrice", FieldType.DECIMAL, "Min price", ""), label = "Price", onChange = { changes += it })
        vm.fieldDescriptions["price"] = condition
        // Registered with state true, yet FieldsForm is expected not to show its "Period" label.
        vm.fieldDescriptions["period"] = BetweenConditionField(state = true, fieldStart = condition.valueField,
            fieldEnd = condition.valueField, fieldName = "from", valueField2Name = "to", label = "Period")
        rule.setContent { FieldsForm(vm) }
        rule.onNodeWithText("Period").assertDoesNotExist()
        // Switches the condition on, opens the operation menu and picks Greater Than, whose item
        // text puts the symbol first.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Equals").performClick()
        rule.onNodeWithText(">  Greater Than").performClick()
        rule.onNodeWithText("Min price").performTextInput("9.5")
        assertEquals("9.5", vm.formData["minPrice"])
        // state, the chosen operation and its isOn flag all follow the user; onChange is expected
        // to have fired twice by now.
        assertTrue(condition.state && condition.condition is FilterOperation.GreaterThan && condition.condition.isOn)
        assertEquals(2, changes.size)
        // filterFieldsToJson is expected to write this condition as FilterDto("price", true, ">",
        // "minPrice").
        assertEquals(FilterDto("price", true, ">", "minPrice"), Gson().fromJson(filterFieldsToJson(vm.form), Array<FilterDto>::class.java)[0])
        // Switching off clears state and isOn, while Greater Than stays the shown operation.
        rule.onNode(isToggleable()).performClick()
        assertFalse(condition.state || condition.condition.isOn)
        rule.onNodeWithText("Greater Than").assertExists()
    }

    @Test
    fun commonDropdownPicksAnOperationAndSortPicksAField() {
        val ops = listOf(FilterOperation.Equals(1), FilterOperation.Like("%a%"))
        val reported = mutableListOf<Any?>()
        // Ref holders let the test read what SortDropdownMenuContent writes back to the sort field
        // and the expanded flag.
        val field = Ref.ObjectRef<String>().apply { element = "" }
        val expanded = Ref.BooleanRef().apply { element = true }
        rule.setContent {
            Column {
                FilterOperationDropdown(ops, ops[0]) { reported += it }
                SortDropdownMenuContent(listOf("name" to "Name", "price" to "Price"), field, false, expanded,
                    { f, asc -> reported += f to asc }, { reported += it })
            }
        }
        // In COMMON style, items read symbol then name, e.g. "LIKE  Like"; after the pick, the
        // menu closes and the button shows only "Like".
        rule.onNodeWithText("Equals").performClick()
        rule.onNodeWithText("LIKE  Like").performClick()
        rule.onNodeWithText("LIKE  Like").assertDoesNotExist()
        rule.onNodeWithText("Like").assertExists()
        // Picking Price reports ("price", false) to the first callback and "price" to the second,
        // stores "price" in the field and collapses the menu.
        rule.onNodeWithText("Price").performClick()
        assertEquals(listOf(ops[1], "price" to false, "price"), reported)
        assertEquals("price", field.element)
        assertFalse(expanded.element)
    }

    @Test
    fun tilesDropdownAndSortNone() {
        // In TILES style the items are picked by the operation name alone.
        GlobalContext.dropdownMenyStyle = DropdownMenuStyles.TILES
        val ops = listOf(FilterOperation.Equals(1), FilterOperation.NotEquals(2))
        val reported = mutableListOf<Any?>()
        val field = Ref.ObjectRef<String>().apply { element = "name" }
        val expanded = Ref.BooleanRef().apply { element = true }
        rule.setContent {
            Column {
                FilterOperationDropdown(ops, ops[0]) { reported += it }
                SortDropdownMenuContent(listOf("name" to "Name"), field, true, expanded, { f, asc -> reported += f to asc }, { reported += it })
            }
        }
        rule.onNodeWithText("Equals").performClick()
        rule.onNodeWithText("Not Equals").performClick()
        rule.onNodeWithText("Not Equals").assertExists()
        rule.onNodeWithText("Equals").assertDoesNotExist()
        // Choosing None reports null paired with true, then "none", and stores "none" in the
        // field.
        rule.onNodeWithText("None").performClick()
        assertEquals(listOf(ops[1], null to true, "none"), reported)
        assertEquals("none", field.element)
        assertFalse(expanded.element)
    }
}
