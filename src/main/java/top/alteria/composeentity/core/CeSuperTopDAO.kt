/*
 * Declares data access for entity type T and extended row type T_EXT, with suspending writes and
 * reads returned as Flow streams.
 */
package top.alteria.composeentity.core

import kotlinx.coroutines.flow.Flow

interface CeSuperTopDAO<T: Any,T_EXT: Any> {
    suspend fun insert(item: T): Long
    suspend fun update(item: T): Int
    suspend fun delete(item: T): Int

    fun query(query: CEQuery): Flow<List<T>>
    /**
     * Every parameter has a default, so callers may pass none.
     */
    fun queryExt(whereClause: String? = null,
                 args: Array<out Any?> = emptyArray(),
                 orderByClause: String? = null): Flow<List<T_EXT>>
    suspend fun performDelete(query: CEQuery): Int
    suspend fun exec(query: CEQuery):Int
}
