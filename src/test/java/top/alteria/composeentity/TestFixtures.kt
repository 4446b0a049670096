package top.alteria.composeentity

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext
import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.core.drivers.sqlite.SQLiteCeSuperTopDAO
import top.alteria.composeentity.core.helpers.CeCoreTableEntityFieldDescriber
import top.alteria.composeentity.core.helpers.EntityInfo
import top.alteria.composeentity.core.helpers.GlobalEntityMap
import top.alteria.composeentity.core.helpers.getDoubleOrDefault
import top.alteria.composeentity.core.helpers.getLongOrDefault
import top.alteria.composeentity.core.helpers.getStringOrDefault
import top.alteria.composeentity.daemons.BetweenConditionField
import top.alteria.composeentity.daemons.CommonDescribeField
import top.alteria.composeentity.daemons.ConditionField
import top.alteria.composeentity.daemons.FieldType
import top.alteria.composeentity.daemons.Filter
import top.alteria.composeentity.daemons.FilterOperation
import top.alteria.composeentity.free.base.FreeBaseEntityExt
import top.alteria.composeentity.references.base.CommonReferenceEntity
import top.alteria.composeentity.reports.base.CommonReportRepository
import top.alteria.composeentity.reports.base.ReportDao
import top.alteria.composeentity.reports.base.ReportEntity
import top.alteria.composeentity.reports.base.ReportEntityExt
import top.alteria.composeentity.reports.base.ReportViewModel
import top.alteria.composeentity.reportscursor.base.CommonReportRepositoryC
import top.alteria.composeentity.reportscursor.base.ReportViewModel as CursorReportViewModel

// ---- reports fixtures ----
/** Report settings: what to group and sum, plus the values its conditions compare with. */
class RptSettings(id: Long = 0, groups: String = "region", resources: String = "SUM(amount) AS total",
                  name: String = "", describe: String = "", conditions: String = "",
                  var minAmount: Double = 0.0, var maxAmount: Double = 0.0, var regionLike: String = "") :
    ReportEntity(id, groups, resources, name, describe, conditions)

typealias RptSettingsExt = ReportEntityExt<RptSettings>

/** A result row: a region and its total. */
class RptRow(name: String = "", var total: Double = 0.0) : CommonReferenceEntity(0, 0, name, false)
class RptRowExt(link: RptRow) : FreeBaseEntityExt<RptRow>(link)

fun Cursor.rptRows() = List(count) { moveToPosition(it); RptRowExt(RptRow(getStringOrDefault("region"), getDoubleOrDefault("total"))) }

class RptDao(val db: SQLiteDatabase) : ReportDao<RptRowExt, RptSettings, RptSettingsExt>,
    SQLiteCeSuperTopDAO<RptSettings, RptSettingsExt>(db, { it.rptSettings("") },
        { RptSettingsExt(it.rptSettings("rpt_settings_")) }, entityClass = RptSettings::class) {
    override fun queryRes(query: CEQuery) = flow {
        emit(db.rawQuery(query.sql, query.args.map { it?.toString() }.toTypedArray()).use { it.rptRows() })
    }.flowOn(Dispatchers.IO)
}

fun Cursor.rptSettings(p: String) = RptSettings(getLongOrDefault("${p}id"), getStringOrDefault("${p}groups"),
    getStringOrDefault("${p}resources"), getStringOrDefault("${p}name"), getStringOrDefault("${p}describe"),
    getStringOrDefault("${p}conditions"), getDoubleOrDefault("${p}minAmount"), getDoubleOrDefault("${p}maxAmount"),
    getStringOrDefault("${p}regionLike"))

/** The settings table and its EntityInfo, and the sales the reports read. */
fun registerRpt(db: SQLiteDatabase): RptDao {
    val cols = listOf("id" to "Long", "groups" to "String", "resources" to "String", "name" to "String",
        "describe" to "String", "conditions" to "String", "minAmount" to "Double", "maxAmount" to "Double",
        "regionLike" to "String")
    db.execSQL("CREATE TABLE rpt_settings (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
        cols.drop(1).joinToString { "${it.first} ${if (it.second == "Double") "REAL" else "TEXT"}" } + ")")
    db.execSQL("CREATE TABLE rpt_sale (id INTEGER PRIMARY KEY AUTOINCREMENT, region TEXT, city TEXT, amount REAL)")
    db.execSQL("INSERT INTO rpt_sale (region, city, amount) VALUES ('North', 'Oslo', 5), ('North', 'Oslo', 20), " +
        "('North', 'Bergen', 30), ('South', 'Rome', 50), ('South', 'Rome', 200), ('South', 'Milan', 12)")
    GlobalEntityMap.map["RptSettings"] = EntityInfo("Reports", EntityInfo.GeneratorType.Report, "rpt_settings",
        tableEntityDescriber = cols.map { CeCoreTableEntityFieldDescriber(it.first, "kotlin.${it.second}") }.toMutableList())
    return RptDao(db)
}

/** The query both report repositories run, filtered by their resultConditions, grouped by region. */
val rptQuery = CEQuery("SELECT region, SUM(amount) AS total FROM rpt_sale")
fun rptFiltered(conditions: Map<String, FilterOperation>) =
    Filter(conditions).buildQuery(rptQuery.sql, null).let { (sql, args) -> "$sql GROUP BY region" to args }

/** A report over rpt_sale (its tableName, which generateReport(settings) reads). */
class RptRepository(dao: RptDao) : CommonReportRepository<RptSettings, RptSettingsExt, RptRowExt, RptDao>(dao) {
    override val tableName = "rpt_sale"
    override val myClass = RptSettings::class
    override val query = rptQuery
    @Suppress("UNCHECKED_CAST")
    override fun generateReport() = rptFiltered(resultConditions).let { generateReport(it.first, it.second as Array<Any>) }
}

open class RptCursorRepository(dao: RptDao) : CommonReportRepositoryC<RptSettings, RptSettingsExt, RptDao>(dao) {
    override val tableName = "rpt_settings"
    override val myClass = RptSettings::class
    override val query = rptQuery
    override suspend fun generateCursorReport(): Cursor? = withContext(Dispatchers.IO) {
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
    override var resClass = RptRowExt::class
    val rows get() = _resFlow.value
    init { fieldDescriptions.putAll(rptConditionFields()) }
}

class RptCursorViewModel(repository: RptCursorRepository) :
    CursorReportViewModel<RptRow, RptRowExt, RptSettings, RptSettingsExt, RptDao, RptCursorRepository>(repository) {
    override var resClass = RptRowExt::class
    init { fieldDescriptions.putAll(rptConditionFields()) }
}
