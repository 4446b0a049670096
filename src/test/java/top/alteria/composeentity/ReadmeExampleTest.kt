package top.alteria.composeentity

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.alteria.composeentity.core.drivers.sqlite.SQLiteCeSuperTopDAO
import top.alteria.composeentity.core.helpers.CeCoreTableEntityFieldDescriber
import top.alteria.composeentity.core.helpers.EntityInfo
import top.alteria.composeentity.core.helpers.GlobalEntityMap
import top.alteria.composeentity.core.helpers.getBooleanOrDefault
import top.alteria.composeentity.core.helpers.getDoubleOrDefault
import top.alteria.composeentity.core.helpers.getLongOrDefault
import top.alteria.composeentity.core.helpers.getStringOrDefault
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.SuperTopRepository
import top.alteria.composeentity.references.base.CommonReferenceEntity
import top.alteria.composeentity.references.base.CommonReferenceExtEntity
import top.alteria.composeentity.references.base.TopReferenceViewModel

// 1. The app's entity: a reference (catalog) with one field of its own.
class Product(id: Long = 0, date: Long = 0, name: String = "", isMarkedForDeletion: Boolean = false,
              var price: Double = 0.0) : CommonReferenceEntity(id, date, name, isMarkedForDeletion)

typealias ProductExt = CommonReferenceExtEntity<Product>
typealias ProductDao = SQLiteCeSuperTopDAO<Product, ProductExt>

// 2. Its table, its EntityInfo in GlobalEntityMap and a DAO with cursor mappers.
fun registerProduct(db: SQLiteDatabase): ProductDao {
    db.execSQL("CREATE TABLE IF NOT EXISTS product (id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, " +
            "name TEXT, isMarkedForDeletion INTEGER, price REAL)")
    GlobalEntityMap.map["Product"] = EntityInfo("Products", EntityInfo.GeneratorType.Reference, "product",
        tableEntityDescriber = mutableListOf(CeCoreTableEntityFieldDescriber("id", "kotlin.Long"),
            CeCoreTableEntityFieldDescriber("date", "kotlin.Long"), CeCoreTableEntityFieldDescriber("name", "kotlin.String"),
            CeCoreTableEntityFieldDescriber("isMarkedForDeletion", "kotlin.Boolean"),
            CeCoreTableEntityFieldDescriber("price", "kotlin.Double")))
    fun Cursor.product(prefix: String) = Product(getLongOrDefault("${prefix}id"), getLongOrDefault("${prefix}date"),
        getStringOrDefault("${prefix}name"), getBooleanOrDefault("${prefix}isMarkedForDeletion"),
        getDoubleOrDefault("${prefix}price"))
    return SQLiteCeSuperTopDAO(db, { it.product("") }, { ProductExt(it.product("product_")) }, entityClass = Product::class)
}

// 3. A repository and a view model for it.
class ProductRepository(dao: ProductDao) : SuperTopRepository<Product, ProductExt, ProductDao>(dao) {
    override val tableName = "product"
    override val myClass = Product::class
}

class ProductViewModel(repository: ProductRepository) :
    TopReferenceViewModel<Product, ProductExt, ProductDao, ProductRepository>(repository)

/** Runs the main looper until the condition holds (the view models work on background threads). */
fun awaitTrue(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

@RunWith(RobolectricTestRunner::class)
class ReadmeExampleTest {
    // Form writes post Compose's snapshot apply to the main looper; run it before Robolectric drops it with the queue.
    @After fun runPendingMainLooperWork() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun savesAReferenceThroughItsFormAndReadsItBack() {
        GlobalContext.database = SQLiteDatabase.create(null)
        val viewModel = ProductViewModel(ProductRepository(registerProduct(GlobalContext.database)))

        // 4. The form: start it on a new entity, fill it in, save it.
        viewModel.stateFlowInitialize(Product())
        viewModel.initializeForm(listOf("name", "price"))
        viewModel.updateField("name", "Steel")
        viewModel.updateField("price", "12.5")
        viewModel.saveForm()
        awaitTrue { viewModel.lastInsertedId.value > 0 }

        // 5. Read the list back, plain and with the joined (ext) view.
        viewModel.refreshAll()
        awaitTrue { viewModel._flowList.value.isNotEmpty() }
        assertEquals("1: Steel", viewModel._flowList.value.single().toString())
        assertEquals(12.5, viewModel._flowList.value.single().price, 0.0)
        viewModel.refreshAllExt()
        awaitTrue { viewModel.isDataRefreshed().value }
        assertEquals("Steel", viewModel._flowListExt.value.single().link.name)
    }
}
