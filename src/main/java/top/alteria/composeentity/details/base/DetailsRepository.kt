package top.alteria.composeentity.details.base

import android.util.Log

import kotlin.reflect.KClass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.BaseDetailsEntity
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.SuperTopRepository

/**
 * Provides a base repository for details rows that belong to a parent. The mutable parentId is
 * read at every call, so callers set it before asking for lists or single rows. The extended
 * queries filter on a column named from tableName with _parentID or _id appended. refreshAll
 * filters on a plain parentID column instead.
 */
abstract class DetailsRepository<T : BaseDetailsEntity, T_EXT : BaseEntityExt<T>, DAO : CeSuperTopDAO<T, T_EXT>>(
    dao: DAO) :
    SuperTopRepository<T, T_EXT, DAO>(dao) {
    override val tableName = ""
    abstract override val myClass: KClass<T>
    var parentId: Long = 0

    override fun refreshAllExt(): Flow<List<T_EXT>> {
        Log.d("PARENT_ID", "-- REPOSITORY    fun refreshAllExt() parentId = " + parentId.toString())
        // A parentId of zero or below drops the filter and returns every row; parentId 7 yields a
        // WHERE clause ending "_parentID=7".
        if (parentId > 0L) {
            return getSQLiteResultExt("WHERE " + "${tableName}_parentID" + "=" + parentId.toString())
        } else {
            return getSQLiteResultExt("")
        }

    }

    override suspend fun refreshSingleExt(id: Long): T_EXT {
        Log.d("STRING_ID", "--1 REPOSITORY    fun refreshSingleExt() id = " + id.toString() )
        Log.d("STRING_ID", "--2 REPOSITORY [SELECT * FROM " + tableName + " WHERE id=" + id.toString() + " AND  parentID=" + parentId.toString() + "]" )
        return withContext(Dispatchers.IO) {
            Log.d("STRING_ID", "--3 REPOSITORY step into withContext(Dispatchers.IO)" )
            // Takes only the first emission of the flow, and from it the first row. Both the id
            // and the current parentId must match.
            val list: List<T_EXT>? = getSQLiteResultExt("WHERE " + "${tableName}_id" + "=" + id.toString() + " AND  " + "${tableName}_parentID" + "=" + parentId.toString()).firstOrNull()
            Log.d("STRING_ID", "--3.1 REPOSITORY QUERY DONE" )
            val ret = list?.firstOrNull()
            Log.d("STRING_ID", "--4 REPOSITORY    fun refreshSingleExt() parentId = " + parentId.toString())
            Log.d("STRING_ID", "--5 REPOSITORY    fun refreshSingleExt() RETURNING  = " + ret.toString())
            // Throws a NullPointerException when no row matches or the flow completes without
            // emitting.
            ret!!
        }
    }

    override fun refreshAll(): Flow<List<T>> {
        Log.d("ON_POST", "-- REPOSITORY    fun refreshAll() parentId = " + parentId.toString())
        // Unlike refreshAllExt, this applies no check for parentId above zero, so a parentId of 0
        // still filters on parentID=0.
        return getSQLiteResult("SELECT * FROM " + tableName + " WHERE parentID=" + parentId.toString(), emptyList())
    }

}
