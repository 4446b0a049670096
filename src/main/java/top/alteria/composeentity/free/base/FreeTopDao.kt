/*
 * Declares two CEQuery runners: queryFree returns a Cursor, and perform suspends and returns an
 * Int.
 */
package top.alteria.composeentity.free.base

import android.database.Cursor
import top.alteria.composeentity.core.CEQuery

interface FreeTopDao {
    fun queryFree(query: CEQuery): Cursor
    suspend fun perform(query: CEQuery): Int
}
