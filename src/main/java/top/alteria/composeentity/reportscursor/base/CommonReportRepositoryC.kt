/*
 * Abstract base for report repositories whose result is an Android Cursor, extending
 * SuperTopRepository with a CEQuery, a map of filter conditions per name and an output flag, while
 * subclasses supply the entity class and the report generation.
 */
package top.alteria.composeentity.reportscursor.base

import android.database.Cursor
import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.FilterOperation
import top.alteria.composeentity.daemons.SuperTopRepository
import top.alteria.composeentity.reports.base.ReportEntity
import top.alteria.composeentity.reports.base.ReportEntityExt
import kotlin.reflect.KClass

abstract class CommonReportRepositoryC <T: ReportEntity, T_EXT: ReportEntityExt<T>, DAO: CeSuperTopDAO<T,T_EXT>>
    (override var dao: DAO):
    SuperTopRepository<T,T_EXT,DAO>(dao) {
    var standardOutput : Boolean =  true
    /**
     * Suspending, so it must be called from a coroutine; a null return means no Cursor was
     * produced.
     */
    abstract suspend fun generateCursorReport(): Cursor?
    var resultConditions = mapOf<String,FilterOperation>()
    abstract val query: CEQuery
    abstract override val myClass: KClass<T>


}
