package top.alteria.composeentity.free.base

import android.database.Cursor
import top.alteria.composeentity.core.CEQuery

abstract class FreeRepository(
    open val dao: SQLiteFreeTopDao
){
    /**
     * Runs synchronously on the calling thread; params are copied into a list for CEQuery.
     */
    open fun generateResultFromReport(queryText: String, params: Array<out Any?>): Cursor {
        // Ensure that the DAO has a method `queryFree` to execute custom queries
        return dao.queryFree(CEQuery(queryText, params.toList()))
    }
    open suspend fun execSQL(queryText: String, params: Array<out Any?>): Int? {
        return dao.perform(CEQuery(queryText, params.toList()))
    }
}
