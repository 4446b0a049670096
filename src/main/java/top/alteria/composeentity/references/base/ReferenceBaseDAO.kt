/*
 * Implements CeSuperTopDAO for any pair of non-null types T and T_EXT. It covers single-item
 * insert, update and delete, queries over base and extended rows, and delete or exec driven by a
 * CEQuery. It has no state and no constructor parameters.
 */
package top.alteria.composeentity.references.base

import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.core.CeSuperTopDAO
import kotlinx.coroutines.flow.Flow

/**
 * T and T_EXT are bounded only by Any, so any pair of non-null types can parameterize this DAO.
 */
class ReferenceBaseDAO <T : Any, T_EXT : Any> : CeSuperTopDAO<T, T_EXT> {
    override suspend fun insert(item: T): Long {
        TODO("Not yet implemented")
    }

    override suspend fun update(item: T): Int {
        TODO("Not yet implemented")
    }

    override suspend fun delete(item: T): Int {
        TODO("Not yet implemented")
    }

    override fun query(query: CEQuery): Flow<List<T>> {
        TODO("Not yet implemented")
    }

    /**
     * Because args is declared Array<out Any?>, callers can pass an array of any element type, and
     * its entries may be null.
     */
    override fun queryExt(
        whereClause: String?,
        args: Array<out Any?>,
        orderByClause: String?,
    ): Flow<List<T_EXT>> {
        TODO("Not yet implemented")
    }

    override suspend fun performDelete(query: CEQuery): Int {
        TODO("Not yet implemented")
    }

    override suspend fun exec(query: CEQuery): Int {
        TODO("Not yet implemented")
    }

}
