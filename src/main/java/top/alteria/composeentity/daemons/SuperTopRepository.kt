/*
 * Wraps a DAO for one entity type and its extended form, turning filter and sort settings into
 * query flows and routing writes to the DAO. Most write paths set GlobalContext.modified to false,
 * and insert alone catches DAO errors. Reads return Flows, except refreshSingleExt and checkExist,
 * which wait for the first emitted list. insertOrUpdate calls checkExist on the IO dispatcher and
 * chooses insert or update from the id it gets back.
 */
package top.alteria.composeentity.daemons

import android.util.Log

import kotlin.reflect.KClass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.core.CeSuperTopDAO

abstract class SuperTopRepository<T : BaseEntity, T_EXT : BaseEntityExt<T>, DAO : CeSuperTopDAO<T, T_EXT>>
    (
    open var dao: DAO
) {
    abstract val tableName: String // This variable must be implemented
    abstract val myClass: KClass<T>
    open var isDetails: Boolean = false
    /**
     * filter, orderField and isAscending are read only when refreshAll or refreshAllExt runs, so
     * set them before calling either.
     */
    var filter = Filter()
    var orderField: String = "none"
    var isAscending: Boolean = true

    open suspend fun insert(item: T): Long {
        // The flag is cleared before the write, so it stays false even when the insert then fails.
        GlobalContext.modified = false
        try {
            return dao.insert(item)
        } catch (error: Exception) {
            Log.d("INSERT_REPOSITORY_ERROR", "Item = " + item + " \n " + error.localizedMessage)
            return -1L
        }
    }

    open suspend fun update(item: T): Int {
        GlobalContext.modified = false
        Log.d("UPDATE_STVM", "Repository Updated " + item)
        return dao.update(item)
    }

    open suspend fun delete(item: T): Int {
        return dao.delete(item)
    }

    open suspend fun updateExt(item: T_EXT): Int {
        GlobalContext.modified = false
        // Only the entity held in link is written.
        return dao.update(item.link)
    }

    open suspend fun insertExt(item: T_EXT): Long {
        GlobalContext.modified = false
        // Only the linked entity is inserted, and the DAO's row id is returned.
        return dao.insert(item.link)
    }

    open fun refreshAllExt(): Flow<List<T_EXT>> {
        // The first part of the result is the SQL text and the second its arguments, passed along
        // with the ORDER BY clause.
        val returnQuery = filter.buildBottomExtQuery(myClass)
        val query = returnQuery.first
        // With orderField "name" and isAscending false this gives "ORDER BY <table>.name DESC"; the
        // prefix keeps it unambiguous beside joined tables. "none" leaves orderBy null.
        val orderBy =
            if (orderField != "none") "ORDER BY $tableName.$orderField ${if (isAscending) "ASC" else "DESC"}" else null
        return dao.queryExt(query, returnQuery.second, orderBy)
    }

    open suspend fun refreshSingleExt(id: Long): T_EXT? {
        Log.d("STRING_ID", "1). refreshSingleExt BEFORE query = [SELECT * FROM $tableName WHERE id=$id]")
        // For tableName "doc" and id 5 this gives "WHERE doc_id=5", sent on its own as the SQL;
        // the first row of the first emitted list is returned, or null if there is none.
        val qt = "WHERE ${tableName}_id=$id"
        val ret = getSQLiteResultExt(qt).firstOrNull()?.firstOrNull()
        Log.d("STRING_ID", "2). refreshSingleExt Doing Return ret =  $ret")
        return ret
    }

    // Check if exist and return id, else 0
    open suspend fun checkExist(id: Long): Long {
        Log.d("DOCUMENTS_RENDERING", "REPOSITORY: Step into checkExist id= " + id)
        var ret: Long = 0
        val list = getSQLiteResult("SELECT * FROM $tableName WHERE id=$id", listOf())
        try {
            // If no list arrives within 5000 ms the block yields null and ret stays 0; a thrown
            // error is logged and also leaves 0.
            val result = withTimeoutOrNull(5000) {
                val items = list.firstOrNull()
                if (items != null) {
                    // An empty result gives 0 as well, so callers cannot tell a missing row from a
                    // timeout.
                    ret = items.firstOrNull()?.id ?: 0L
                    Log.d("DOCUMENTS_RENDERING", "REPOSITORY: list.collect " + ret)
                } else {
                    Log.d("DOCUMENTS_RENDERING", "REPOSITORY: Flow is empty")
                }
            }
            if (result == null) {
                Log.d("DOCUMENTS_RENDERING", "REPOSITORY: Flow timed out")
            }
        } catch (e: Exception) {
            Log.e("DOCUMENTS_RENDERING", "REPOSITORY: Error collecting flow", e)
        }
        Log.d("DOCUMENTS_RENDERING", "REPOSITORY: ret = " + ret)
        return ret
    }

    open suspend fun insertOrUpdate(item: T): Long {
        Log.d("DOCUMENTS_RENDERING", "REPOSITORY: insertOrUpdate [" + item + "]")
        return withContext(Dispatchers.IO) {
            Log.d("DOCUMENTS_RENDERING", "REPOSITORY: inside withContext, before checkExist")
            val id = checkExist(item.id)
            Log.d("DOCUMENTS_RENDERING", "REPOSITORY: checkExist result: " + id)

            // A result of 0 means not found, timed out or failed, and the item is inserted,
            // returning the DAO's new row id.
            val ret = if (id == 0L) {
                Log.d("DOCUMENTS_RENDERING", "REPOSITORY: inserting new item")
                GlobalContext.modified = false
                dao.insert(item)
            } else {
                // The found id is copied into the item before the update, and that id is returned
                // instead of the updated row count.
                item.id = id
                Log.d("DOCUMENTS_RENDERING", "REPOSITORY: updating existing item with id " + id)
                dao.update(item)
                GlobalContext.modified = false
                id
            }
            Log.d("DOCUMENTS_RENDERING", "REPOSITORY: insert/update result: " + ret)
            ret
        }
    }

    open fun refreshAll(): Flow<List<T>> {
        // The filter appends its conditions to this base SELECT, and its arguments are converted
        // to a list for CEQuery.
        val returnQuery = filter.buildQuery("SELECT * FROM $tableName ", myClass)
        val query = returnQuery.first
        Log.d("FILTER_REFRESH", "refreshAll, query = " + query)
        return dao.query(CEQuery(query, returnQuery.second.toList()))
    }

    // QueryExt & query
    fun getSQLiteResultExt(text: String): Flow<List<T_EXT>> {
        // The text is passed as the whole SQL with no arguments.
        return queryExt(query = CEQuery(text))
    }

    // queryExt is a Custom SQLite Query for ENTITY_EXT with return a ListObject on each call.
    fun queryExt(query: CEQuery): Flow<List<T_EXT>> {
        return dao.queryExt(query.sql)
    }

    // query is a Custom SQLite Query for ENTITY with return a ListObject on each call.
    fun query(query: String, args: List<Any>): Flow<List<T>> {
        return dao.query(CEQuery(query, args))
    }

    fun getSQLiteResult(
        query: String, args: List<Any>
    ): Flow<List<T>> {
        return query(query, args)
    }
}
