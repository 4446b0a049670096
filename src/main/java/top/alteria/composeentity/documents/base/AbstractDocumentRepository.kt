/*
 * Declares the data operations a document view model needs from a repository over a
 * DocumentBaseDAO, for documents and for their ext forms.
 */
package top.alteria.composeentity.documents.base

import kotlinx.coroutines.flow.Flow

abstract class AbstractDocumentRepository<
        T : CommonDocumentEntity,
        T_EXT : CommonDocumentExtEntity<T>,
        DAO : DocumentBaseDAO<T, T_EXT>> (
    var dao: DAO
) {
    /**
     * Returns the new row id, as insertExt does.
     */
    abstract suspend fun insert(item: T): Long
    abstract suspend fun update(item: T): Int
    abstract suspend fun delete(item: T): Int

    abstract suspend fun insertExt (item: T_EXT): Long
    abstract suspend fun updateExt (item: T_EXT): Int

    /**
     * Only the list read returns a Flow; unlike the write methods, refreshSingleExt is not a
     * suspend call and hands back its row directly.
     */
    abstract fun refreshAllExt(): Flow<List<T_EXT>>
    abstract fun refreshSingleExt (id: Long) : T_EXT

    abstract suspend fun checkExist (id: Long): Long
    abstract suspend fun insertOrUpdate (item: T): Long
    abstract suspend fun refreshMaxNumber(): Long
}
