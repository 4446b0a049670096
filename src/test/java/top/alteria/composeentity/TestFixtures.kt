package top.alteria.composeentity

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import kotlin.reflect.full.memberProperties
import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.BaseFormVM
import top.alteria.composeentity.daemons.ButtonSets
import top.alteria.composeentity.daemons.MainViewModel
import top.alteria.composeentity.daemons.SelfNav
import top.alteria.composeentity.references.base.RefUI
import top.alteria.composeentity.core.drivers.sqlite.SQLiteCeSuperTopDAO
import top.alteria.composeentity.core.helpers.CeCoreTableEntityFieldDescriber
import top.alteria.composeentity.core.helpers.EntityInfo
import top.alteria.composeentity.core.helpers.GlobalEntityMap
import top.alteria.composeentity.core.helpers.RelatedField
import top.alteria.composeentity.core.helpers.getBooleanOrDefault
import top.alteria.composeentity.core.helpers.getDoubleOrDefault
import top.alteria.composeentity.core.helpers.getLongOrDefault
import top.alteria.composeentity.core.helpers.getStringOrDefault
import top.alteria.composeentity.daemons.FilterOperation
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.SuperTopRepository
import top.alteria.composeentity.references.base.CommonReferenceEntity
import top.alteria.composeentity.references.base.CommonReferenceExtEntity
import top.alteria.composeentity.references.base.TopReferenceViewModel

// ---- references, validation and filters fixtures ----
class RefMeasure(id: Long = 0, name: String = "") : CommonReferenceEntity(id, 0, name, false)

class RefGoods(id: Long = 0, date: Long = 0, name: String = "", isMarkedForDeletion: Boolean = false,
               var price: Double = 0.0, var unitId: Long = 0, var supplier: String = "") :
    CommonReferenceEntity(id, date, name, isMarkedForDeletion)

class RefGoodsExt(link: RefGoods, var unit: RefMeasure) : CommonReferenceExtEntity<RefGoods>(link)

/** A free (filter) form's entity: its FilterOperation properties become global conditions. */
class RefGoodsQuery(var price: FilterOperation, var supplier: FilterOperation) : CommonReferenceEntity(0, 0, "", false)

typealias RefGoodsDao = SQLiteCeSuperTopDAO<RefGoods, RefGoodsExt>

private fun refTable(db: SQLiteDatabase, cls: String, table: String, fields: String, related: List<RelatedField> = listOf()) {
    val cols = fields.split(",").map { it.split(":") }
    db.execSQL("CREATE TABLE $table (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            cols.drop(1).joinToString { "${it[0]} ${if (it[1] == "String") "TEXT" else "NUMERIC"}" } + ")")
    GlobalEntityMap.map[cls] = EntityInfo(cls, EntityInfo.GeneratorType.Reference, table, related,
        cols.map { CeCoreTableEntityFieldDescriber(it[0], "kotlin.${it[1]}") }.toMutableList())
}

/** Tables measure and goods; goods.unitId is LEFT JOINed to measure, its columns aliased unit_*. */
fun registerRefGoods(db: SQLiteDatabase): RefGoodsDao {
    val std = "id:Long,date:Long,name:String,isMarkedForDeletion:Boolean"
    refTable(db, "RefMeasure", "measure", std)
    refTable(db, "RefGoods", "goods", "$std,price:Double,unitId:Long,supplier:String",
        listOf(RelatedField("RefMeasure", "", "RefMeasure", "unitId", "unit", "kotlin.Long", listOf())))
    fun Cursor.goods(p: String) = RefGoods(getLongOrDefault("${p}id"), getLongOrDefault("${p}date"),
        getStringOrDefault("${p}name"), getBooleanOrDefault("${p}isMarkedForDeletion"),
        getDoubleOrDefault("${p}price"), getLongOrDefault("${p}unitId"), getStringOrDefault("${p}supplier"))
    return SQLiteCeSuperTopDAO(db, { it.goods("") }, {
        RefGoodsExt(it.goods("goods_"), RefMeasure(it.getLongOrDefault("unit_id"), it.getStringOrDefault("unit_name")))
    }, entityClass = RefGoods::class)
}

class RefGoodsRepository(dao: RefGoodsDao) : SuperTopRepository<RefGoods, RefGoodsExt, RefGoodsDao>(dao) {
    override val tableName = "goods"
    override val myClass = RefGoods::class
}

class RefGoodsViewModel(repository: RefGoodsRepository) :
    TopReferenceViewModel<RefGoods, RefGoodsExt, RefGoodsDao, RefGoodsRepository>(repository)

fun refGoodsViewModel() = RefGoodsViewModel(RefGoodsRepository(registerRefGoods(
    SQLiteDatabase.create(null).also { GlobalContext.database = it })))

// ---- button sets fixtures ----
@Suppress("UNCHECKED_CAST")
fun Any.btnForm() = this as BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>

/** An app's UI: its edit screen loads the selected record into the view model's state and form, then shows the buttons. */
class BtnUI(val vm: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>, val fields: List<String>, val buttons: () -> ButtonSets) : RefUI() {
    @Composable override fun MainScreenList() { Text("List") }
    @Composable override fun AddEditScreen(isNew: Boolean, id: Long) {
        @Suppress("UNCHECKED_CAST") val sel = GlobalContext.mainViewModel!!.uniSelectionManager!!.firstSelection as BaseEntityExt<BaseEntity>
        remember(sel) {
            vm.stateFlowInitialize(sel.link)
            vm.initializeForm(fields)
            fields.forEach { f -> vm.updateField(f, sel.link::class.memberProperties.first { it.name == f }.getter.call(sel.link)!!, false) }
        }
        Column { Text("Edit ${sel.link}"); remember { buttons() }.ButtonsSet(id) }
    }
    @Composable override fun ViewScreen(id: Long) { Text("View ${vm.stateFlow.value}") }
    @Composable override fun ViewDetailsScreen(parentid: Long) {}
}

/** The app's navigation: home, and the edit, view and movements screens of the current UI. */
@Composable
fun BtnHost(main: MainViewModel) {
    val nav = rememberNavController()
    main.navController = nav
    NavHost(nav, "home") {
        composable("home") { Text("Home") }
        composable(SelfNav.edit) { main.anyUI!!.AddEditScreen(false, 0) }
        composable(SelfNav.viewScreen) { main.anyUI!!.ViewScreen(0) }
        composable(SelfNav.viewMoviesScreen) { Text("Movements") }
    }
}
