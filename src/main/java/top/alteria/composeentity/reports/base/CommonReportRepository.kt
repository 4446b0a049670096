package top.alteria.composeentity.reports.base

import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass
import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.daemons.FilterOperation
import top.alteria.composeentity.daemons.SuperTopRepository

/**
 * A common repository class for handling reports data
 *
 * @param T Type of the entity
 * @param T_EXT Type of the entity extension
 * @param RES_EXT Type of the result extension
 * @param DAO Type of the DAO
 * @param dao Instance of the DAO
 *
 */
abstract class CommonReportRepository<T : ReportEntity, T_EXT : ReportEntityExt<T>, RES_EXT, DAO : ReportDao<RES_EXT, T, T_EXT>>(dao: DAO) :
    SuperTopRepository<T, T_EXT, DAO>(dao) {
    override var dao: DAO = dao

    override abstract val myClass: KClass<T>

    /**
     * Filter operations applied to the report results, keyed by field name.
     */
    open var resultConditions = mapOf<String, FilterOperation>()

    /**
     * Query used to generate the reports.
     */
    abstract val query: CEQuery

    /**
     * Indicates if the report uses the standard output (enabled by default).
     */
    open var standardOutput = true

    /**
     * Generates a report using the specified settings.
     *
     * @param settings The ExtUI containing the report settings.
     * @return A Flow that emits a list of RES_EXT objects representing the report.
     */
    fun generateReport(settings: T_EXT): Flow<List<RES_EXT>> {
        val grouping = settings.link.groups
        val resources = settings.link.resources

        var tq: String
        var query = "SELECT $grouping, $resources FROM ${tableName}"
        val (fq, args) = filter.buildQuery(query, myClass, null)
        tq = fq + " GROUP BY $grouping"
        return dao.queryRes(CEQuery(tq, args.toList()))
    }

    /**
     * Generates a report using the specified query and arguments.
     *
     * @param query The query to execute.
     * @param args The arguments for the query.
     * @return A Flow that emits a list of RES_EXT objects representing the report.
     */
    fun generateReport(query: String, args: Array<Any>): Flow<List<RES_EXT>> {
        return dao.queryRes(CEQuery(query, args.toList()))
    }

    /**
     * Generates a report using without any settings.
     *
     * @return A Flow that emits a list of RES_EXT objects representing the report.
     */
    abstract fun generateReport(): Flow<List<RES_EXT>>

}
