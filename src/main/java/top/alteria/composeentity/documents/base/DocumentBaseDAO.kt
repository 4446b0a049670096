/*
 * Non-suspending data access for documents and their ext forms. Only the list reads return Flows;
 * every other call returns its value directly.
 */
package top.alteria.composeentity.documents.base

import kotlinx.coroutines.flow.Flow

interface DocumentBaseDAO<T, T_EXT> {
    fun insert(item: T): Long
    fun update(item: T): Int
    fun delete(item: T): Int

    fun refreshAll(): Flow<List<T>>
    fun refreshSingle(id: Long): T

    fun refreshAllExt(): Flow<List<T_EXT>>
    fun refreshSingleExt (id: Long): T_EXT

    fun checkExist(id: Long): Long
    fun getMaxNumber(): Long
}
