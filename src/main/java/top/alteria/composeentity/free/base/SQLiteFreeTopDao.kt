package top.alteria.composeentity.free.base

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.core.helpers.rawQueryWithNulls

/**
 * Реализация FreeTopDao для Android, использующая SQLite.
 */
open class SQLiteFreeTopDao(private val db: SQLiteDatabase) : FreeTopDao {

    override fun queryFree(query: CEQuery): Cursor {
        // Every argument binds as text, so numbers are passed as their toString() form. Null binds
        // as NULL, and Booleans go as 1 or 0, as bindArg stores them. The caller must close the
        // returned cursor.
        val argsArray = query.args.map { (if (it is Boolean) (if (it) 1 else 0) else it)?.toString() }.toTypedArray()
        return db.rawQueryWithNulls(query.sql, argsArray)
    }

    override suspend fun perform(query: CEQuery): Int {
        return try {
            db.compileStatement(query.sql).use { stmt ->
                // SQLite parameters are 1-based, so list index 0 binds to ?1.
                query.args.forEachIndexed { index, arg ->
                    bindArg(stmt, index + 1, arg)
                }
                stmt.executeUpdateDelete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    private fun bindArg(stmt: SQLiteStatement, paramIndex: Int, arg: Any?) {
        when (arg) {
            null -> stmt.bindNull(paramIndex)
            is String -> stmt.bindString(paramIndex, arg)
            is Int -> stmt.bindLong(paramIndex, arg.toLong())
            is Long -> stmt.bindLong(paramIndex, arg)
            is Float -> stmt.bindDouble(paramIndex, arg.toDouble())
            is Double -> stmt.bindDouble(paramIndex, arg)
            is Boolean -> stmt.bindLong(paramIndex, if (arg) 1L else 0L)
            is Enum<*> -> stmt.bindString(paramIndex, arg.name)
            else -> stmt.bindString(paramIndex, arg.toString())
        }
    }
}
