/*
 * Builds shared test fixtures: entity classes, in-memory SQLite tables recorded in
 * GlobalEntityMap, cursor mappers, DAOs, repositories, view models and minimal Compose screens.
 * They cover references, documents with their registers, navigation, field rendering, reports and
 * button sets. Each register function creates tables on the given database and records an
 * EntityInfo holding the table name and field describers, and the DAOs are built after that.
 * Cursor mappers take a column prefix: "" for plain rows, and "<table>_" for joined ext rows.
 * Several helpers read or set GlobalContext.database or GlobalContext.mainViewModel, so tests must
 * install these globals before using them.
 */
package top.alteria.composeentity

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import top.alteria.composeentity.accumulationregisters.base.*
import top.alteria.composeentity.accumulationregisters.base.AccumulationRegisterUI
import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.core.drivers.sqlite.SQLiteCeSuperTopDAO
import top.alteria.composeentity.core.helpers.*
import top.alteria.composeentity.core.helpers.CeCoreTableEntityFieldDescriber
import top.alteria.composeentity.core.helpers.EntityInfo
import top.alteria.composeentity.core.helpers.GlobalEntityMap
import top.alteria.composeentity.core.helpers.RelatedField
import top.alteria.composeentity.core.helpers.getBooleanOrDefault
import top.alteria.composeentity.core.helpers.getDoubleOrDefault
import top.alteria.composeentity.core.helpers.getLongOrDefault
import top.alteria.composeentity.core.helpers.getStringOrDefault
import top.alteria.composeentity.daemons.BaseDescribeFieldObject
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.BetweenConditionField
import top.alteria.composeentity.daemons.ButtonSets
import top.alteria.composeentity.daemons.CommonDescribeField
import top.alteria.composeentity.daemons.ConditionField
import top.alteria.composeentity.daemons.FieldType
import top.alteria.composeentity.daemons.Filter
import top.alteria.composeentity.daemons.FilterOperation
import top.alteria.composeentity.daemons.Form
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.MainViewModel
import top.alteria.composeentity.daemons.RenderMainScreenListItemClick
import top.alteria.composeentity.daemons.RenderMainScreenListSelectAction
import top.alteria.composeentity.daemons.SelfNav
import top.alteria.composeentity.daemons.SuperTopRepository
import top.alteria.composeentity.daemons.TransactionType
import top.alteria.composeentity.daemons.screens.BottomCommonBar
import top.alteria.composeentity.daemons.screens.TopCommonBar
import top.alteria.composeentity.details.base.*
import top.alteria.composeentity.documents.base.*
import top.alteria.composeentity.documents.base.CommonDocumentEntity
import top.alteria.composeentity.documents.base.CommonDocumentExtEntity
import top.alteria.composeentity.documents.base.DocumentUI
import top.alteria.composeentity.free.base.FreeBaseEntityExt
import top.alteria.composeentity.informationregisters.base.*
import top.alteria.composeentity.informationregisters.base.InfoRegUI
import top.alteria.composeentity.references.base.CommonReferenceEntity
import top.alteria.composeentity.references.base.CommonReferenceExtEntity
import top.alteria.composeentity.references.base.RefUI
import top.alteria.composeentity.references.base.TopReferenceViewModel
import top.alteria.composeentity.reports.base.CommonReportRepository
import top.alteria.composeentity.reports.base.ReportDao
import top.alteria.composeentity.reports.base.ReportEntity
import top.alteria.composeentity.reports.base.ReportEntityExt
import top.alteria.composeentity.reports.base.ReportUI
import top.alteria.composeentity.reports.base.ReportViewModel
import top.alteria.composeentity.reportscursor.base.CommonReportRepositoryC
import top.alteria.composeentity.reportscursor.base.ReportUI as CursorReportUI
import top.alteria.composeentity.reportscursor.base.ReportViewModel as CursorReportViewModel

// ---- references, validation and filters fixtures ----
class RefMeasure(id: Long = 0, name: String = "") : CommonReferenceEntity(id, 0, name, false)

/**
 * The constructor order matches the goods mapper in registerRefGoods, which passes every column
 * positionally.
 */
class RefGoods(id: Long = 0, date: Long = 0, name: String = "", isMarkedForDeletion: Boolean = false,
               var price: Double = 0.0, var unitId: Long = 0, var supplier: String = "") :
    CommonReferenceEntity(id, date, name, isMarkedForDeletion)

/**
 * unit holds the joined measure row, built from the unit_id and unit_name columns of the ext
 * query.
 */
class RefGoodsExt(link: RefGoods, var unit: RefMeasure) : CommonReferenceExtEntity<RefGoods>(link)

/** A free (filter) form's entity: its FilterOperation properties become global conditions. */
class RefGoodsQuery(var price: FilterOperation, var supplier: FilterOperation) : CommonReferenceEntity(0, 0, "", false)

typealias RefGoodsDao = SQLiteCeSuperTopDAO<RefGoods, RefGoodsExt>

/**
 * Creates a table from "name:Type" pairs and records its EntityInfo under cls as a Reference. The
 * first pair is id, which drop(1) leaves out because the id column is declared separately as the
 * autoincrement key; String maps to TEXT and every other type to NUMERIC. For
 * "id:Long,price:Double" the table is (id INTEGER PRIMARY KEY AUTOINCREMENT, price NUMERIC), and
 * the describers are id as kotlin.Long and price as kotlin.Double.
 */
private fun refTable(db: SQLiteDatabase, cls: String, table: String, fields: String, related: List<RelatedField> = listOf()) {
    val cols = fields.split(",").map { it.split(":") }
    db.execSQL("CREATE TABLE $table (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            cols.drop(1).joinToString { "${it[0]} ${if (it[1] == "String") "TEXT" else "NUMERIC"}" } + ")")
    GlobalEntityMap.map[cls] = EntityInfo(cls, EntityInfo.GeneratorType.Reference, table, related,
        cols.map { CeCoreTableEntityFieldDescriber(it[0], "kotlin.${it[1]}") }.toMutableList())
}

/** Tables measure and goods; goods.unitId is LEFT JOINed to measure, its columns aliased unit_*. */
fun registerRefGoods(db: SQLiteDatabase): RefGoodsDao {
    // The four columns every reference shares, listed first so that id is the pair refTable drops.
    val std = "id:Long,date:Long,name:String,isMarkedForDeletion:Boolean"
    refTable(db, "RefMeasure", "measure", std)
    // The related field ties unitId to RefMeasure under the name unit; the ext mapper below reads
    // the joined columns as unit_id and unit_name.
    refTable(db, "RefGoods", "goods", "$std,price:Double,unitId:Long,supplier:String",
        listOf(RelatedField("RefMeasure", "", "RefMeasure", "unitId", "unit", "kotlin.Long", listOf())))
    // Reads each goods column with prefix p, so the same mapper serves plain rows ("") and joined
    // rows ("goods_").
    fun Cursor.goods(p: String) = RefGoods(getLongOrDefault("${p}id"), getLongOrDefault("${p}date"),
        getStringOrDefault("${p}name"), getBooleanOrDefault("${p}isMarkedForDeletion"),
        getDoubleOrDefault("${p}price"), getLongOrDefault("${p}unitId"), getStringOrDefault("${p}supplier"))
    // The plain mapper reads unprefixed columns; the ext mapper reads goods_-prefixed columns and
    // builds the measure from unit_id and unit_name.
    return SQLiteCeSuperTopDAO(db, { it.goods("") }, {
        RefGoodsExt(it.goods("goods_"), RefMeasure(it.getLongOrDefault("unit_id"), it.getStringOrDefault("unit_name")))
    }, entityClass = RefGoods::class)
}

/**
 * tableName and myClass tie the repository to the goods table and the RefGoods class.
 */
class RefGoodsRepository(dao: RefGoodsDao) : SuperTopRepository<RefGoods, RefGoodsExt, RefGoodsDao>(dao) {
    override val tableName = "goods"
    override val myClass = RefGoods::class
}

class RefGoodsViewModel(repository: RefGoodsRepository) :
    TopReferenceViewModel<RefGoods, RefGoodsExt, RefGoodsDao, RefGoodsRepository>(repository)

/**
 * Each call opens a fresh in-memory database and installs it globally before registering, so every
 * view model starts with empty tables.
 */
fun refGoodsViewModel() = RefGoodsViewModel(RefGoodsRepository(registerRefGoods(
    SQLiteDatabase.create(null).also { GlobalContext.database = it })))

// ---- documents fixtures ----
// An invoice (document with a store) and its lines (product, quantity, price) post to a stock accumulation register
// (StockMove) and a price information register (PriceInfo). Setup: GlobalContext.database = SQLiteDatabase.create(null);
// val fx = DocFixture(); fx.invoices (document VM), fx.lines (details VM), fx.regs/fx.infoRegs (RegMoveElements, type 1).
class Invoice(id: Long = 0, date: Long = 0, number: Long = 0, isPosted: Boolean = false, isMarkedForDeletion: Boolean = false,
              var storeId: Long = 0) : CommonDocumentEntity(id, date, number, isPosted, isMarkedForDeletion)
/**
 * parentId links a line to its invoice's id.
 */
class InvoiceLine(id: Long = 0, parentId: Long = 0, var productId: Long = 0, var quantity: Double = 0.0, var price: Double = 0.0) :
    CommonDetailsEntity(id, parentId)
/**
 * registratorID, stringID and registratorType come first, matching stockMove's positional
 * arguments; transactionType defaults to UNDEFINED.
 */
class StockMove(registratorID: Long = 0, stringID: Long = 0, registratorType: Int = 0, var quantity: Double = 0.0,
                var storeId: Long = 0, var productId: Long = 0, id: Long = 0, period: Long = 0,
                transactionType: TransactionType = TransactionType.UNDEFINED) :
    CommonAccumRegisterEntity(id, period, registratorID, stringID, registratorType, transactionType)
/**
 * transactionType defaults to INFO, the type infoRegs posts with.
 */
class PriceInfo(registratorID: Long = 0, stringID: Long = 0, registratorType: Int = 0, var price: Double = 0.0,
                var productId: Long = 0, id: Long = 0, period: Long = 0, transactionType: TransactionType = TransactionType.INFO) :
    InfRegEntity(id, period, registratorID, stringID, registratorType, transactionType)

/**
 * Ext entities wrap the plain ones, and each DAO is typed by both.
 */
typealias InvoiceExt = CommonDocumentExtEntity<Invoice>
typealias InvoiceLineExt = CommonDetailsExtEntity<InvoiceLine>
typealias StockMoveExt = CommonAccumuRegisterEntityExt<StockMove>
typealias PriceInfoExt = InfRegEntityExt<PriceInfo>
typealias InvoiceDao = SQLiteCeSuperTopDAO<Invoice, InvoiceExt>
typealias InvoiceLineDao = SQLiteCeSuperTopDAO<InvoiceLine, InvoiceLineExt>
typealias StockMoveDao = SQLiteCeSuperTopDAO<StockMove, StockMoveExt>
typealias PriceInfoDao = SQLiteCeSuperTopDAO<PriceInfo, PriceInfoExt>

/** Creates an entity's table (a column per property) and puts its EntityInfo in GlobalEntityMap. */
fun registerDocTable(db: SQLiteDatabase, cls: KClass<*>, table: String, type: EntityInfo.GeneratorType) {
    // One column per property except id: Long, Int and Boolean become INTEGER, Double becomes
    // REAL, and anything else, such as TransactionType, becomes TEXT. For example, Invoice's
    // storeId becomes "storeId INTEGER".
    val columns = cls.memberProperties.filter { it.name != "id" }.joinToString {
        it.name + when (it.returnType.classifier) { Long::class, Int::class, Boolean::class -> " INTEGER"; Double::class -> " REAL"; else -> " TEXT" }
    }
    // IF NOT EXISTS lets a second DocFixture on the same database reuse the tables instead of
    // failing.
    db.execSQL("CREATE TABLE IF NOT EXISTS $table (id INTEGER PRIMARY KEY AUTOINCREMENT, $columns)")
    // Recorded under the class's simple name, with the table name also used as the entity name;
    // each describer carries the property's type as text, such as kotlin.Long.
    GlobalEntityMap.map[cls.simpleName!!] = EntityInfo(table, type, table, tableEntityDescriber =
        cls.memberProperties.map { CeCoreTableEntityFieldDescriber(it.name, it.returnType.toString()) }.toMutableList())
}

// Cursor mappers: p is "" for plain rows and "<table>_" for the ext (joined) rows.
fun Cursor.invoice(p: String = "") = Invoice(getLongOrDefault(p + "id"), getLongOrDefault(p + "date"), getLongOrDefault(p + "number"),
    getBooleanOrDefault(p + "isPosted"), getBooleanOrDefault(p + "isMarkedForDeletion"), getLongOrDefault(p + "storeId"))
/**
 * The positional arguments follow InvoiceLine's constructor order.
 */
fun Cursor.invoiceLine(p: String = "") = InvoiceLine(getLongOrDefault(p + "id"), getLongOrDefault(p + "parentId"),
    getLongOrDefault(p + "productId"), getDoubleOrDefault(p + "quantity"), getDoubleOrDefault(p + "price"))
/**
 * A missing transactionType column reads as UNDEFINED; valueOf throws on any name that is not a
 * TransactionType constant.
 */
private fun Cursor.txType(p: String) = TransactionType.valueOf(getStringOrDefault(p + "transactionType", "UNDEFINED"))
/**
 * The arguments follow StockMove's constructor, so registratorID comes first and id seventh.
 */
fun Cursor.stockMove(p: String = "") = StockMove(getLongOrDefault(p + "registratorID"), getLongOrDefault(p + "stringID"),
    getIntOrDefault(p + "registratorType"), getDoubleOrDefault(p + "quantity"), getLongOrDefault(p + "storeId"),
    getLongOrDefault(p + "productId"), getLongOrDefault(p + "id"), getLongOrDefault(p + "period"), txType(p))
/**
 * Like stockMove, with price in place of quantity and store.
 */
fun Cursor.priceInfo(p: String = "") = PriceInfo(getLongOrDefault(p + "registratorID"), getLongOrDefault(p + "stringID"),
    getIntOrDefault(p + "registratorType"), getDoubleOrDefault(p + "price"), getLongOrDefault(p + "productId"),
    getLongOrDefault(p + "id"), getLongOrDefault(p + "period"), txType(p))

/**
 * isDetails is set for invoices, whose InvoiceLine rows point at them through parentId.
 */
class InvoiceRepository(dao: InvoiceDao) : TopDocumentRepository<Invoice, InvoiceExt, InvoiceDao>(dao) {
    override val tableName = "invoice"; override val myClass = Invoice::class; override var isDetails = true
}
class InvoiceLineRepository(dao: InvoiceLineDao) : DetailsRepository<InvoiceLine, InvoiceLineExt, InvoiceLineDao>(dao) {
    override val tableName = "invoice_line"; override val myClass = InvoiceLine::class
}
class StockMoveRepository(dao: StockMoveDao) : CommonAccumRegisterRepository<StockMove, StockMoveExt, StockMoveDao>(dao) {
    override val tableName = "stock_move"; override val myClass = StockMove::class
}
class PriceInfoRepository(dao: PriceInfoDao) : InfoRegRepository<PriceInfo, PriceInfoExt, PriceInfoDao>(dao) {
    override val tableName = "price_info"; override val myClass = PriceInfo::class
}

class InvoiceViewModel(r: InvoiceRepository) : TopDocumentViewModel<Invoice, InvoiceExt, InvoiceDao, InvoiceRepository>(r)
/**
 * Open so that tests can subclass it and override its members.
 */
open class InvoiceLineViewModel(r: InvoiceLineRepository) :
    DetailsViewModel<InvoiceLine, InvoiceLineExt, InvoiceLineDao, InvoiceLineRepository>(r)
class StockMoveViewModel(r: StockMoveRepository) : CommonAccumRegisterViewModel<StockMove, StockMoveExt, StockMoveDao, StockMoveRepository>(r)
class PriceInfoViewModel(r: PriceInfoRepository) : InfoRegViewModel<PriceInfo, PriceInfoExt, PriceInfoDao, PriceInfoRepository>(r)

/**
 * RegisterViewModelOwner exposes the register's view model through registerViewModel; the list
 * screen is a plain text the tests can find.
 */
class StockMoveUI(override val registerViewModel: StockMoveViewModel) : AccumulationRegisterUI(), RegisterViewModelOwner {
    @Composable override fun MainScreenList() { Text("Stock moves") }
}
class PriceInfoUI(override val registerViewModel: PriceInfoViewModel) : InfoRegUI(), RegisterViewModelOwner {
    @Composable override fun MainScreenList() { Text("Prices") }
}

/** The older document stack's DAO (DocumentBaseDAO) of an app, over the same table and cursor mappers. */
class InvoiceLegacyDao(private val dao: InvoiceDao) : DocumentBaseDAO<Invoice, InvoiceExt> {
    /**
     * Runs sql with args, takes the first emitted list and returns its first row, or null when the
     * list is empty.
     */
    private fun one(sql: String, vararg args: Any) = runBlocking { dao.query(CEQuery(sql, args.toList())).first().firstOrNull() }
    /**
     * The interface's write methods are not suspending, so each one blocks on the suspending DAO
     * call.
     */
    override fun insert(item: Invoice) = runBlocking { dao.insert(item) }
    override fun update(item: Invoice) = runBlocking { dao.update(item) }
    override fun delete(item: Invoice) = runBlocking { dao.delete(item) }
    /**
     * Returns the DAO's flow without blocking.
     */
    override fun refreshAll() = dao.query(CEQuery("SELECT * FROM invoice"))
    /**
     * Throws when no invoice has that id.
     */
    override fun refreshSingle(id: Long) = one("SELECT * FROM invoice WHERE id = ?", id)!!
    override fun refreshAllExt() = dao.queryExt()
    /**
     * Ext rows prefix their columns with invoice_, so the filter names invoice_id; first() throws
     * when no row matches.
     */
    override fun refreshSingleExt(id: Long) = runBlocking { dao.queryExt("invoice_id = ?", arrayOf(id)).first().first() }
    /**
     * Returns 0 when no invoice has that id.
     */
    override fun checkExist(id: Long) = one("SELECT * FROM invoice WHERE id = ?", id)?.id ?: 0L
    /**
     * MAX is aliased as number so that the invoice mapper reads it into number; an aggregate
     * always returns one row, so the row exists even on an empty table.
     */
    override fun getMaxNumber() = one("SELECT MAX(number) AS number FROM invoice")!!.number
}

/**
 * The default database is read at construction, so GlobalContext.database must already be set.
 */
class DocFixture(db: SQLiteDatabase = GlobalContext.database) {
    /**
     * This init block is declared before the DAO properties, so the four tables exist before the
     * DAOs are built.
     */
    init {
        registerDocTable(db, Invoice::class, "invoice", EntityInfo.GeneratorType.Document)
        registerDocTable(db, InvoiceLine::class, "invoice_line", EntityInfo.GeneratorType.Details)
        registerDocTable(db, StockMove::class, "stock_move", EntityInfo.GeneratorType.AccumulationRegister)
        registerDocTable(db, PriceInfo::class, "price_info", EntityInfo.GeneratorType.InformationRegister)
    }
    /**
     * Kept as a property so tests can query invoices directly, besides going through the view
     * model.
     */
    val invoiceDao = InvoiceDao(db, { it.invoice() }, { InvoiceExt(it.invoice("invoice_")) }, entityClass = Invoice::class)
    val invoices = InvoiceViewModel(InvoiceRepository(invoiceDao))
    val lines = InvoiceLineViewModel(InvoiceLineRepository(
        InvoiceLineDao(db, { it.invoiceLine() }, { InvoiceLineExt(it.invoiceLine("invoice_line_")) }, entityClass = InvoiceLine::class)))
    val stockMoves = StockMoveViewModel(StockMoveRepository(
        StockMoveDao(db, { it.stockMove() }, { StockMoveExt(it.stockMove("stock_move_")) }, entityClass = StockMove::class)))
    val priceInfos = PriceInfoViewModel(PriceInfoRepository(
        PriceInfoDao(db, { it.priceInfo() }, { PriceInfoExt(it.priceInfo("price_info_")) }, entityClass = PriceInfo::class)))
    /**
     * One accumulation register element that posts stock with type 1 as EXPENSE; infoRegs is the
     * price counterpart, posting as INFO.
     */
    val regs = listOf(RegMoveElement("stock", "Stock", StockMoveUI(stockMoves), StockMove(), 1, TransactionType.EXPENSE))
    val infoRegs = listOf(RegMoveElement("prices", "Prices", PriceInfoUI(priceInfos), PriceInfo(), 1, TransactionType.INFO))

    /** Saves a new invoice (numbered by the repository) and returns it with its id. */
    fun newInvoice(storeId: Long = 7, date: Long = 1000) =
        Invoice(date = date, storeId = storeId).also { it.id = runBlocking { invoices.repository.insertOrUpdate(it) } }
    /**
     * The invoice must already carry its id, which becomes the line's parentId; the id the
     * repository returns is stored back into the line.
     */
    fun addLine(invoice: Invoice, productId: Long, quantity: Double, price: Double = 1.0) =
        InvoiceLine(0, invoice.id, productId, quantity, price).also { it.id = runBlocking { lines.repository.insert(it) } }
}

/**
 * Blocks for the flow's first emission only, a snapshot of the rows at that moment.
 */
fun <T> Flow<List<T>>.rows(): List<T> = runBlocking { first() }

// ---- navigation fixtures ----
/** An app's product UI: its list reloads when refreshList is set, items click and long-press as the library's handlers say. */
@Suppress("UNCHECKED_CAST")
class NavProductUI(val vm: ProductViewModel, private val caption: String = "Products") : RefUI() {
    /**
     * Set to true to make beforeDelete, which returns its negation, refuse a delete.
     */
    var refuseDelete = false
    override fun beforeDelete(delList: List<Any>?) = !refuseDelete

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    override fun MainScreenList() {
        // Null when no main view model is installed; the click handlers receive it as it is.
        val manager = GlobalContext.mainViewModel?.uniSelectionManager
        // This screen's own selection, kept across recompositions and filled by the long-press
        // action.
        val selected = remember { mutableStateListOf<Any>() }
        // Keyed on refreshList: when it becomes true, the effect clears the selection, reloads the
        // list and resets the flag, so setting it again restarts the effect.
        LaunchedEffect(refreshList) { if (refreshList) { selected.clear(); vm.refreshAllExt(); refreshList = false } }
        val list by vm._flowListExt.collectAsState()
        Column {
            Text(caption)
            list.forEach { item ->
                val name = item.link.name
                // The library's handlers take base types, hence the unchecked casts of the row and
                // the view model.
                val ext = item as BaseEntityExt<BaseEntity>
                // A long press runs the selection action; a click receives whether the row was in
                // the local selection when it was composed.
                Text(name, Modifier.combinedClickable(
                    onLongClick = RenderMainScreenListSelectAction(selected, ext, manager),
                    onClick = RenderMainScreenListItemClick(manager, item in selected, selected, ext,
                        vm as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>)))
            }
        }
    }

    /**
     * The add, edit and details screens only print a text naming their mode and caption, so
     * navigation tests can tell which route is shown.
     */
    @Composable
    override fun AddEditScreen(isNew: Boolean, id: Long) = Text(if (isNew) "Add $caption" else "Edit $caption")
    /**
     * Shows anyItem's name, or "null" when no item is set.
     */
    @Composable
    override fun ViewScreen(id: Long) = Text("View ${vm.anyItem?.link?.name}")
    @Composable
    override fun ViewDetailsScreen(parentid: Long) = Text("Details $caption")
}

/** The app's content: both bars around a NavHost on home and the SelfNav routes of the current UI. */
@Composable
fun NavTestApp(mvm: MainViewModel) {
    val navController = rememberNavController()
    // The controller is handed to mvm, so the bars and library code navigate this NavHost.
    mvm.navController = navController
    // The bottom bar is wrapped in a Box tagged bottomBar so that tests can find it.
    Scaffold(topBar = { TopCommonBar() }, bottomBar = { Box(Modifier.testTag("bottomBar")) { BottomCommonBar() } }) { pad ->
        NavHost(navController, "home", Modifier.padding(pad)) {
            composable("home") { Text("Home") }
            // Each SelfNav route draws the matching screen of mvm.anyUI, which must be set before
            // navigating there.
            composable(SelfNav.mainScreen) { mvm.anyUI!!.MainScreenList() }
            composable(SelfNav.viewScreen) { mvm.anyUI!!.ViewScreen(0) }
            composable(SelfNav.detailsScreen) { mvm.anyUI!!.ViewDetailsScreen(0) }
            composable(SelfNav.add) { mvm.anyUI!!.AddEditScreen(true, 0) }
            composable(SelfNav.edit) { mvm.anyUI!!.AddEditScreen(false, 0) }
        }
    }
}

// ---- ui fixtures ----
/** An app's screens draw each row's fields with the form's view-field defaults. */
@Suppress("UNCHECKED_CAST")
@Composable
fun UiRows(form: Form, fields: Collection<BaseDescribeFieldObject>, rows: List<BaseEntityExt<*>>) =
    rows.forEach { row -> fields.forEach { form.renderViewField(it, row as BaseEntityExt<BaseEntity>) } }

class UiProductUI(val vm: ProductViewModel) : RefUI() {
    /**
     * beforeDelete returns this flag, so false refuses a delete.
     */
    var allowDelete = true
    /**
     * Collects the view model's ext list, so the rows recompose whenever it changes.
     */
    @Composable override fun MainScreenList() = UiRows(formList, vm.fieldDescriptions.values, vm._flowListExt.collectAsState().value)
    /**
     * Reads the list's current value once and keeps only the row with the given id.
     */
    @Composable override fun ViewScreen(id: Long) = UiRows(formDetail, vm.fieldDescriptions.values, vm._flowListExt.value.filter { it.link.id == id })
    @Composable override fun AddEditScreen(isNew: Boolean, id: Long) = Unit
    @Composable override fun ViewDetailsScreen(parentid: Long) = Unit
    override fun beforeDelete(delList: List<Any>?) = allowDelete
}

/**
 * productId is the value a SELECT field matches against its options' ids.
 */
class UiDoc(id: Long = 0, date: Long = 0, number: Long = 0, var productId: Long = 0) : CommonDocumentEntity(id, date, number, false, false)

/**
 * docs is a fixed list, and each document is wrapped in CommonDocumentExtEntity for rendering,
 * without a database.
 */
class UiDocUI(val docs: List<UiDoc>, val fields: List<BaseDescribeFieldObject>) : DocumentUI() {
    @Composable override fun MainScreenList() = UiRows(formList, fields, docs.map { CommonDocumentExtEntity(it) })
    @Composable override fun ViewScreen(id: Long) = UiRows(formDetail, fields, docs.filter { it.id == id }.map { CommonDocumentExtEntity(it) })
    @Composable override fun AddEditScreen(isNew: Boolean, id: Long) = Unit
    @Composable override fun ViewDetailsScreen(parentid: Long) = Unit
    /**
     * Posting movements does nothing here.
     */
    override fun postMovement(rowEntity: Any, docEntity: Any) = Unit
    override fun postMovements(rowEntity: Any, docEntities: List<Any>) = Unit
}

class UiReportUI : ReportUI() {
    @Composable override fun MainScreenList() = Unit
    /**
     * Prints its id, so a test can see which id a caller passed on.
     */
    @Composable override fun ViewScreen(id: Long) = Text("report $id")
    @Composable override fun AddEditScreen(isNew: Boolean, id: Long) = Unit
    @Composable override fun ViewDetailsScreen(parentid: Long) = Unit
    /**
     * Saving does nothing here.
     */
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

// ---- fields fixtures ----
@Suppress("UNCHECKED_CAST")
val ProductViewModel.form get() = this as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>

/** A new product's form whose fieldDescriptions hold the given fields, each starting empty. */
fun fieldsViewModel(vararg fields: BaseDescribeFieldObject) =
    ProductViewModel(ProductRepository(registerProduct(GlobalContext.database))).apply {
        // The state is initialised with a new Product before initializeForm builds the form from
        // the given names.
        stateFlowInitialize(Product())
        // Fields are stored by fieldName, so a given field replaces any earlier field with the
        // same name.
        fields.forEach { fieldDescriptions[it.fieldName] = it }
        initializeForm(fields.map { it.fieldName })
    }

/** The add/edit screen of that form: every described field rendered in turn. */
@Composable
fun FieldsForm(viewModel: ProductViewModel) =
    Column { viewModel.fieldDescriptions.values.forEach { it.render(viewModel.form) } }

// ---- reports fixtures ----
/** Report settings: what to group and sum, plus the values its conditions compare with. */
class RptSettings(id: Long = 0, groups: String = "region", resources: String = "SUM(amount) AS total",
                  name: String = "", describe: String = "", conditions: String = "",
                  var minAmount: Double = 0.0, var maxAmount: Double = 0.0, var regionLike: String = "") :
    ReportEntity(id, groups, resources, name, describe, conditions)

typealias RptSettingsExt = ReportEntityExt<RptSettings>

/** A result row: a region and its total. */
class RptRow(name: String = "", var total: Double = 0.0) : CommonReferenceEntity(0, 0, name, false)
/**
 * Wraps a row so that report view models can publish it as their result type.
 */
class RptRowExt(link: RptRow) : FreeBaseEntityExt<RptRow>(link)

/**
 * Builds one row per cursor position from its region and total columns; the cursor is left open
 * for its owner to close.
 */
fun Cursor.rptRows() = List(count) { moveToPosition(it); RptRowExt(RptRow(getStringOrDefault("region"), getDoubleOrDefault("total"))) }

/**
 * Both a ReportDao for result rows and a SQLite DAO for the settings table; db is public so that
 * the cursor repository can run raw queries on it.
 */
class RptDao(val db: SQLiteDatabase) : ReportDao<RptRowExt, RptSettings, RptSettingsExt>,
    SQLiteCeSuperTopDAO<RptSettings, RptSettingsExt>(db, { it.rptSettings("") },
        { RptSettingsExt(it.rptSettings("rpt_settings_")) }, entityClass = RptSettings::class) {
    // Binds each argument as its text and a null as null, reads every row and closes the cursor,
    // all on the IO dispatcher; for example, ("Rome") binds the single ? to "Rome".
    override fun queryRes(query: CEQuery) = flow {
        emit(db.rawQuery(query.sql, query.args.map { it?.toString() }.toTypedArray()).use { it.rptRows() })
    }.flowOn(Dispatchers.IO)
}

/**
 * p is "" for plain settings rows and "rpt_settings_" for ext rows.
 */
fun Cursor.rptSettings(p: String) = RptSettings(getLongOrDefault("${p}id"), getStringOrDefault("${p}groups"),
    getStringOrDefault("${p}resources"), getStringOrDefault("${p}name"), getStringOrDefault("${p}describe"),
    getStringOrDefault("${p}conditions"), getDoubleOrDefault("${p}minAmount"), getDoubleOrDefault("${p}maxAmount"),
    getStringOrDefault("${p}regionLike"))

/** The settings table and its EntityInfo, and the sales the reports read. */
fun registerRpt(db: SQLiteDatabase): RptDao {
    // id comes first, so drop(1) leaves it out of the column list.
    val cols = listOf("id" to "Long", "groups" to "String", "resources" to "String", "name" to "String",
        "describe" to "String", "conditions" to "String", "minAmount" to "Double", "maxAmount" to "Double",
        "regionLike" to "String")
    // Double columns become REAL and all others TEXT.
    db.execSQL("CREATE TABLE rpt_settings (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        cols.drop(1).joinToString { "${it.first} ${if (it.second == "Double") "REAL" else "TEXT"}" } + ")")
    db.execSQL("CREATE TABLE rpt_sale (id INTEGER PRIMARY KEY AUTOINCREMENT, region TEXT, city TEXT, amount REAL)")
    // Six sales, unfiltered: North 5+20+30 = 55 and South 50+200+12 = 262.
    db.execSQL("INSERT INTO rpt_sale (region, city, amount) VALUES ('North', 'Oslo', 5), ('North', 'Oslo', 20), " +
        "('North', 'Bergen', 30), ('South', 'Rome', 50), ('South', 'Rome', 200), ('South', 'Milan', 12)")
    // Recorded under RptSettings with the entity name Reports and the Report generator type.
    GlobalEntityMap.map["RptSettings"] = EntityInfo("Reports", EntityInfo.GeneratorType.Report, "rpt_settings",
        tableEntityDescriber = cols.map { CeCoreTableEntityFieldDescriber(it.first, "kotlin.${it.second}") }.toMutableList())
    return RptDao(db)
}

/** The query both report repositories run, filtered by their resultConditions, grouped by region. */
val rptQuery = CEQuery("SELECT region, SUM(amount) AS total FROM rpt_sale")
/**
 * buildQuery adds the conditions to rptQuery and returns the SQL with its arguments; GROUP BY is
 * appended afterwards, so the filter applies before grouping. With amount between 10 and 100 and
 * region like N%, only North's 20 and 30 pass, giving North=50.0.
 */
fun rptFiltered(conditions: Map<String, FilterOperation>) =
    Filter(conditions).buildQuery(rptQuery.sql, null).let { (sql, args) -> "$sql GROUP BY region" to args }

/** A report over rpt_sale (its tableName, which generateReport(settings) reads). */
open class RptRepository(dao: RptDao) : CommonReportRepository<RptSettings, RptSettingsExt, RptRowExt, RptDao>(dao) {
    /**
     * generateReport(settings) reads the sales table through tableName, unlike the cursor
     * repository's tableName.
     */
    override val tableName = "rpt_sale"
    override val myClass = RptSettings::class
    override val query = rptQuery
    @Suppress("UNCHECKED_CAST")
    override fun generateReport() = rptFiltered(resultConditions).let { generateReport(it.first, it.second as Array<Any>) }
}

open class RptCursorRepository(dao: RptDao) : CommonReportRepositoryC<RptSettings, RptSettingsExt, RptDao>(dao) {
    /**
     * Here tableName names the settings table, the table the saved reports go to.
     */
    override val tableName = "rpt_settings"
    override val myClass = RptSettings::class
    override val query = rptQuery
    /**
     * Queries on the IO dispatcher and returns the open cursor; closing it is left to the caller.
     */
    override suspend fun generateCursorReport(): Cursor? = withContext(Dispatchers.IO) {
        // Each argument is bound as its toString text.
        rptFiltered(resultConditions).let { (sql, args) -> dao.db.rawQuery(sql, args.map { it.toString() }.toTypedArray()) }
    }
}

/** Condition fields: amount between minAmount and maxAmount, region like regionLike. */
fun rptConditionFields() = mapOf(
    "amount" to BetweenConditionField(state = false, fieldStart = CommonDescribeField("minAmount", FieldType.DECIMAL, "From", ""),
        fieldEnd = CommonDescribeField("maxAmount", FieldType.DECIMAL, "To", ""), fieldName = "minAmount",
        valueField2Name = "maxAmount", label = "Amount"),
    "region" to ConditionField(state = false, condition = FilterOperation.Like(""), fieldName = "regionLike",
        valueField = CommonDescribeField("regionLike", FieldType.TEXT, "Region", ""), label = "Region"))

class RptViewModel(repository: RptRepository) :
    ReportViewModel<RptRow, RptRowExt, RptSettings, RptSettingsExt, RptDao, RptRepository>(repository) {
    // The class of the rows this view model publishes.
    override var resClass = RptRowExt::class
    // The latest rows published in _resFlow.
    val rows get() = _resFlow.value
    // Both condition fields, initially off, are added at construction so that every instance has
    // them.
    init { fieldDescriptions.putAll(rptConditionFields()) }
}

class RptCursorViewModel(repository: RptCursorRepository) :
    CursorReportViewModel<RptRow, RptRowExt, RptSettings, RptSettingsExt, RptDao, RptCursorRepository>(repository) {
    override var resClass = RptRowExt::class
    /**
     * The same condition fields as RptViewModel, so both report kinds save the same JSON.
     */
    init { fieldDescriptions.putAll(rptConditionFields()) }
}

// ---- button sets fixtures ----
@Suppress("UNCHECKED_CAST")
fun <T> Any.cast() = this as T

/** An app's UI: its edit screen loads the selected record into the view model's state and form, then shows the buttons. */
class BtnUI(val vm: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, val fields: List<String>, val parentId: Long = 0,
            val buttons: () -> ButtonSets) : RefUI() {
    /**
     * Only a plain text, enough for navigation to land on.
     */
    @Composable override fun MainScreenList() { Text("List") }
    /**
     * Needs an installed main view model with a selection; each !! throws otherwise.
     */
    @Composable override fun AddEditScreen(isNew: Boolean, id: Long) {
        val sel = GlobalContext.mainViewModel!!.uniSelectionManager!!.firstSelection!!.cast<BaseEntityExt<BaseEntity>>()
        // Keyed on the selection, so the state and form are loaded once per selected record rather
        // than at every recomposition.
        remember(sel) {
            vm.stateFlowInitialize(sel.link)
            vm.initializeForm(fields)
            // Copies each listed property from the selected entity into the form by reflection;
            // first throws if the name is not a property, and !! throws if its value is null.
            fields.forEach { f -> vm.updateField(f, sel.link::class.memberProperties.first { it.name == f }.getter.call(sel.link)!!, false) }
        }
        // buttons() is remembered, so the button set is built once per composition.
        Column { Text("Edit ${sel.link.id}"); remember { buttons() }.ButtonsSet(parentId) }
    }
    /**
     * Shows the id of the entity in the view model's state, which AddEditScreen loaded.
     */
    @Composable override fun ViewScreen(id: Long) { Text("View ${vm.stateFlow.value?.id}") }
    @Composable override fun ViewDetailsScreen(parentid: Long) {}
}

/** The app's navigation: home, and the edit, view and movements screens of the current UI. */
@Composable
fun BtnHost(main: MainViewModel) {
    val nav = rememberNavController()
    // Handed to the main view model, so library code navigates this host.
    main.navController = nav
    NavHost(nav, "home") {
        composable("home") { Text("Home") }
        // The edit route shows AddEditScreen in edit mode; the movements route is a plain text the
        // tests can find.
        composable(SelfNav.edit) { main.anyUI!!.AddEditScreen(false, 0) }
        composable(SelfNav.viewScreen) { main.anyUI!!.ViewScreen(0) }
        composable(SelfNav.viewMoviesScreen) { Text("Movements") }
    }
}
