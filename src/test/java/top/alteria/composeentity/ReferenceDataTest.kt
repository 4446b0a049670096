/*
 * Covers the reference (catalog) layer over an in-memory goods table joined to a measure table. It
 * tests DAO writes and queries, the view model's form save, update, marking and delete paths,
 * field and form validation, and the Filter query builder merged with
 * MainViewModel.globalConditions. View model work finishes on background threads, so the tests
 * poll with awaitTrue, which idles the main looper between checks. mainViewModel is cleared around
 * every test because filtered queries add its global conditions.
 */
package top.alteria.composeentity

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.os.Looper
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.CommonDescribeField
import top.alteria.composeentity.daemons.FieldType
import top.alteria.composeentity.daemons.Filter
import top.alteria.composeentity.daemons.FilterOperation.*
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.MainViewModel
import top.alteria.composeentity.daemons.RegexValidator
import top.alteria.composeentity.daemons.localization.LocalizationManager
import top.alteria.composeentity.daemons.shouldInsertWhereSmart
import top.alteria.composeentity.free.base.FreeViewModel
import top.alteria.composeentity.references.base.ReferenceIconButtonsSet

@RunWith(RobolectricTestRunner::class)
class ReferenceDataTest {
    /**
     * This runs both before and after each test, so global conditions left by one test never reach
     * another test's queries.
     */
    @Before @After
    fun noGlobalConditions() { GlobalContext.mainViewModel = null }

    // Form writes post Compose's snapshot apply to the main looper; run it before Robolectric drops it with the queue.
    @After fun runPendingMainLooperWork() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun daoInsertsUpdatesDeletesQueriesAndJoinsTheUnit() = runBlocking<Unit> {
        val dao = registerRefGoods(SQLiteDatabase.create(null))
        // exec returns the number of affected rows; the measure row "kg" gets id 1, the unit Nut
        // points at.
        assertEquals(1, dao.exec(CEQuery("INSERT INTO measure (name) VALUES (?)", listOf("kg"))))
        assertEquals(1L, dao.insert(RefGoods(name = "Nut", price = 2.0, unitId = 1)))
        // An explicit id is kept, and the next automatic id continues after it (8, not 2).
        // Updating a missing id 99 returns 0 rows.
        assertEquals(7L, dao.insert(RefGoods(7, name = "Bolt", price = 3.0, unitId = 9)))
        assertEquals(8L, dao.insert(RefGoods(name = "Pin", price = 1.5)))
        assertEquals(1, dao.update(RefGoods(7, name = "Bolt M8", price = 3.5, unitId = 9)))
        assertEquals(0, dao.update(RefGoods(99, name = "Ghost")))
        val ext = dao.queryExt(orderByClause = "goods.id").first()
        // Bolt's unitId 9 has no measure row, yet it still appears with an empty unit (id 0, blank
        // name), so rows without a unit are kept by the join, for example "7: Bolt M8 3.5 0 ".
        assertEquals(listOf("1: Nut 2.0 1 kg", "7: Bolt M8 3.5 0 ", "8: Pin 1.5 0 "),
            ext.map { "${it.link} ${it.link.price} ${it.unit.id} ${it.unit.name}" })
        assertEquals(listOf("Bolt M8"), dao.queryExt("WHERE goods.price > ?", arrayOf(2.5)).first().map { it.link.name })
        assertEquals(listOf("Nut", "Pin"), dao.query(CEQuery("SELECT * FROM goods WHERE price < ?", listOf(3))).first().map { it.name })
        // A Boolean false argument matches the stored isMarkedForDeletion value in both query and
        // queryExt.
        assertEquals(3, dao.query(CEQuery("SELECT * FROM goods WHERE isMarkedForDeletion = ?", listOf(false))).first().size)
        assertEquals(3, dao.queryExt("WHERE goods.isMarkedForDeletion = ?", arrayOf(false)).first().size)
        assertEquals(1, dao.delete(RefGoods(1)))
        assertEquals(1, dao.performDelete(CEQuery("DELETE FROM goods WHERE name = ?", listOf("Pin"))))
        assertEquals(listOf("7: Bolt M8"), dao.query(CEQuery("SELECT * FROM goods")).first().map { it.toString() })
        // SQLite errors surface as SQLiteException instead of a count; the inner runBlocking is
        // needed because assertThrows takes a plain block.
        assertThrows(SQLiteException::class.java) { runBlocking { dao.exec(CEQuery("DELETE FROM nowhere")) } }
    }

    @Test
    fun referenceFormInsertsNewRowsUpdatesAnExistingOneAndListsThemSorted() {
        val vm = refGoodsViewModel()
        // Each save restarts the form on item. A default RefGoods (id 0) inserts a row, and one
        // with an existing id updates it. The wait ends when stateFlowExt shows the saved name.
        fun save(item: RefGoods, name: String, price: String) {
            vm.stateFlowInitialize(item)
            vm.initializeForm(listOf("name", "price"))
            vm.updateField("name", name)
            vm.updateField("price", price)
            vm.saveForm()
            awaitTrue { vm.stateFlowExt.value?.link?.name == name }
        }
        save(RefGoods(), "Nut", "2")
        save(RefGoods(), "Bolt", "3.5")
        // getField returns the text as typed ("3.5"), while the stored price is a Double and
        // prints as 4.0.
        assertEquals("3.5", vm.getField("price"))
        save(RefGoods(vm.stateFlowExt.value!!.link.id), "Bolt M8", "4")
        // Sorting by name puts Bolt M8 first. Its id stays 2, which shows that the third save
        // updated a row rather than inserting one.
        vm.repository.orderField = "name"
        vm.refreshAllExt()
        awaitTrue { vm.isDataRefreshed().value }
        assertEquals(listOf("2: Bolt M8 4.0", "1: Nut 2.0"), vm._flowListExt.value.map { "${it.link} ${it.link.price}" })
    }

    @Test
    fun referenceViewModelExtWritesCheckMarkDeleteAndStandardFields() {
        val vm = refGoodsViewModel()
        for (name in listOf("Nut", "Bolt")) {
            vm.insertExt(RefGoodsExt(RefGoods(name = name), RefMeasure()))
            awaitTrue { vm.stateFlowExt.value?.link?.name == name }
        }
        vm.updateExt(RefGoodsExt(RefGoods(1, name = "Nut M4"), RefMeasure()))
        awaitTrue { vm.stateFlowExt.value?.link?.id == 1L }
        assertEquals("Nut M4", vm.stateFlowExt.value!!.link.name)
        vm.stateFlowInitialize(RefGoods(1, name = "Nut M4"))
        // updateField also accepts a non-text value, here a Boolean.
        vm.updateField("isMarkedForDeletion", true)
        vm.saveForm()
        awaitTrue { vm.stateFlowExt.value?.link?.isMarkedForDeletion == true }
        // checkExist sets check to the id when the row exists and to 0 when it does not.
        vm.checkExist(2)
        awaitTrue { vm.check.value == 2L }
        vm.checkExist(5)
        awaitTrue { vm.check.value == 0L }
        // After deleting id 2, the list is expected to hold only Nut M4. It is marked for deletion
        // but still present, so marking does not remove the row.
        runBlocking { vm.delete(RefGoods(2)) }
        awaitTrue { vm._flowList.value.isNotEmpty() }
        assertEquals(listOf("1: Nut M4 true"), vm._flowList.value.map { "$it ${it.isMarkedForDeletion}" })
        // showStandartFields adds descriptions for id and name, and hideStandartFields leaves
        // fieldDescriptions empty.
        vm.showStandartFields()
        assertEquals(setOf("id", "name"), vm.fieldDescriptions.keys)
        vm.hideStandartFields()
        assertTrue(vm.fieldDescriptions.isEmpty())
    }

    @Test
    fun anInvalidEmailBlocksTheSaveAndAValidOneSaves() {
        val vm = refGoodsViewModel()
        // The unchecked cast is needed because ReferenceIconButtonsSet works on the base form
        // types.
        @Suppress("UNCHECKED_CAST") val form = vm as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>
        vm.fieldDescriptions["supplier"] = CommonDescribeField("supplier", FieldType.EMAIL, "Supplier", "")
        vm.stateFlowInitialize(RefGoods())
        vm.initializeForm(listOf("name", "supplier"))
        vm.updateField("name", "Nut")
        vm.updateField("supplier", "sales@acme")
        // This saveForm returns true when validation blocks the save and false when it saves. A
        // failure fills errors and shows the "Have troubles..." toast.
        assertTrue(ReferenceIconButtonsSet(form).saveForm(form))
        assertEquals(mapOf("supplier" to LocalizationManager.getTranslation("invalid_email_format")), vm.errors.toMap())
        assertEquals("Have troubles...", ShadowToast.getTextOfLatestToast())
        vm.updateField("supplier", "sales@acme.com")
        assertFalse(ReferenceIconButtonsSet(form).saveForm(form))
        assertTrue(vm.errors.isEmpty())
        awaitTrue { vm.stateFlowExt.value != null }
        // The test reads the table through the repository to prove the row was stored, not only
        // placed in view model state.
        val rows = runBlocking { vm.repository.getSQLiteResult("SELECT * FROM goods", listOf()).first() }
        assertEquals(listOf("1: Nut sales@acme.com"), rows.map { "$it ${it.supplier}" })
    }

    @Test
    fun typeAndFieldValidatorsAndErrorsOfTheLastRun() {
        val vm = refGoodsViewModel()
        // Validators follow each field's type. EMAIL needs a dotted domain, NUMBER an optionally
        // negative integer, and DECIMAL digits with a dot and digits after it. Empty text fails
        // every typed field, and a field with no description ("other") passes. code must pass both
        // its NUMBER type and the added three-digit regex.
        mapOf("mail" to FieldType.EMAIL, "qty" to FieldType.NUMBER, "price" to FieldType.DECIMAL, "code" to FieldType.NUMBER)
            .forEach { (n, t) -> vm.fieldDescriptions[n] = CommonDescribeField(n, t, n, "") }
        vm.formValidator.addFieldValidator("code", RegexValidator("^\\d{3}$", "three digits"))
        listOf("mail" to "a.b@shop.com" to true, "mail" to "a@shop" to false, "mail" to "" to false,
            "qty" to "-12" to true, "qty" to "1.5" to false, "qty" to "" to false,
            "price" to "12.50" to true, "price" to "12." to false, "price" to "1,5" to false,
            "code" to "123" to true, "code" to "12" to false, "other" to "x" to true
        ).forEach { (entry, valid) ->
            vm.updateField(entry.first, entry.second)
            // The pair is the assertion message, so a failure names the field and value that
            // broke.
            assertEquals("$entry", valid, vm.validateField(entry.first))
        }
        vm.updateField("mail", "x")
        vm.updateField("qty", "1.5")
        vm.updateField("code", "123")
        // validateForm checks every described field against its current value. price still holds
        // "1,5" from the loop above, and code "123" passes, so exactly three errors remain.
        assertFalse(vm.validateForm())
        assertEquals(mapOf("mail" to LocalizationManager.getTranslation("invalid_email_format"),
            "qty" to LocalizationManager.getTranslation("must_be_integer"),
            "price" to LocalizationManager.getTranslation("must_be_decimal")), vm.errors.toMap())
        vm.updateField("qty", "2")
        vm.updateField("price", "2")
        // errors keeps only the failures of the latest run, so fields fixed since then drop out.
        assertFalse(vm.validateForm())
        assertEquals(setOf("mail"), vm.errors.keys)
        vm.updateField("mail", "x@y.org")
        assertTrue(vm.validateForm())
        assertTrue(vm.errors.isEmpty())
    }

    @Test
    fun freeFormConditionsAndTheListFilterNarrowBothLists() {
        // Global conditions are read from the MainViewModel in GlobalContext, so one is installed
        // here.
        val main = MainViewModel().also { GlobalContext.mainViewModel = it }
        val vm = refGoodsViewModel()
        runBlocking {
            listOf("Nut" to 2.0, "Bolt" to 3.5, "Screw" to 5.0, "Pin" to 4.0, "Rivet" to 6.0).forEach { (n, p) ->
                vm.repository.insert(RefGoods(name = n, price = p, supplier = if (n == "Pin") "x@b.com" else "s@a.com"))
            }
        }
        val free = FreeViewModel()
        // Saving a RefGoodsQuery in FreeViewModel is expected to write its conditions into
        // main.globalConditions by field name.
        free.stateFlowInitialize(RefGoodsQuery(GreaterThan(3.0), Like("s@%")))
        free.saveForm()
        awaitTrue { main.globalConditions.isNotEmpty() }
        assertEquals(mapOf("price" to GreaterThan(3.0), "supplier" to Like("s@%")), main.globalConditions)
        // Worked case: price > 3 keeps Bolt, Screw, Pin and Rivet. The supplier "s@%" drops Pin,
        // and the list filter name <> Screw drops Screw, leaving Bolt and Rivet in both lists.
        vm.filter = Filter(mapOf("name" to NotEquals("Screw")))
        vm.refreshAll()
        vm.refreshAllExt()
        awaitTrue { vm._flowList.value.isNotEmpty() && vm.isDataRefreshed().value }
        assertEquals(listOf("Bolt", "Rivet"), vm._flowList.value.map { it.name })
        assertEquals(listOf("Bolt", "Rivet"), vm._flowListExt.value.map { it.link.name })
    }

    @Test
    fun filterSqlArgumentsGlobalConditionsAndWhereOrAnd() {
        registerRefGoods(SQLiteDatabase.create(null))
        val ops = linkedMapOf("a" to Equals(1), "b" to NotEquals("x"), "c" to GreaterThan(2), "d" to LessThan(3),
            "e" to GreaterThanOrEqual(4), "f" to LessThanOrEqual(5), "g" to Like("N%"), "h" to InList(listOf(6, 7)),
            "i" to NotInList(listOf(8)), "j" to Between(9, 10), "k" to Equals(0, false))
        // Each operator becomes SQL with ? placeholders: InList gets one per element, Between two,
        // and the arguments are flattened in the same order. Equals(0, false) adds neither SQL nor
        // an argument. With a null class no global conditions are added, and WHERE is inserted
        // because the base has none.
        val (sql, args) = Filter(ops).buildQuery("SELECT * FROM goods", null)
        assertEquals("SELECT * FROM goods WHERE a = ? AND b <> ? AND c > ? AND d < ? AND e >= ? AND f <= ? AND " +
                "g LIKE ? AND h IN (?, ?) AND i NOT IN (?) AND j BETWEEN ? AND ?", sql)
        assertEquals(listOf(1, "x", 2, 3, 4, 5, "N%", 6, 7, 8, 9, 10), args.toList())
        // An empty filter with no usable global conditions gives an empty clause and no arguments.
        assertEquals("" to 0, Filter().buildBottomExtQuery(RefGoods::class).let { it.first to it.second.size })
        GlobalContext.mainViewModel = MainViewModel().apply {
            globalConditions = mapOf("weight" to Equals(2), "price" to GreaterThan(1.0), "name" to Like("B%", false))
        }
        // The base already has WHERE, so the conditions are joined with AND. Of the global
        // conditions only price > 1.0 is added, after the filter's own: weight and the global name
        // condition built with false do not appear.
        val (q2, a2) = Filter(mapOf("name" to Like("N%"))).buildQuery("SELECT * FROM goods WHERE id > 0", RefGoods::class)
        assertEquals("SELECT * FROM goods WHERE id > 0 AND name LIKE ? AND price > ?" to listOf("N%", 1.0), q2 to a2.toList())
        // buildBottomExtQuery returns a bare clause, without WHERE, with each column prefixed by
        // the goods table.
        val (q3, a3) = Filter(mapOf("name" to Between("A", "M"))).buildBottomExtQuery(RefGoods::class)
        assertEquals("goods.name BETWEEN ? AND ? AND goods.price > ?" to listOf("A", "M", 1.0), q3 to a3.toList())
        // shouldInsertWhereSmart is true only when the outer query lacks WHERE, matched
        // case-insensitively; a WHERE inside a parenthesised subquery does not count.
        assertEquals(listOf(true, false, true, false), listOf("SELECT * FROM t", "select * from t Where a = 1",
            "SELECT * FROM (SELECT a FROM t WHERE b) s", "SELECT * FROM (SELECT 1) s WHERE x").map(::shouldInsertWhereSmart))
    }
}
