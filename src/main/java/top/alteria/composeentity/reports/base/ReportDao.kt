package top.alteria.composeentity.reports.base

import kotlinx.coroutines.flow.Flow
import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.core.CeSuperTopDAO

interface ReportDao<RES_EXT, T : Any, T_EXT : Any> : CeSuperTopDAO<T, T_EXT> {

    /**
     * Query report results based on the CEQuery.
     *
     * @param query The CEQuery containing the query string and arguments.
     * @return A Flow that emits a list of RES_EXT objects representing the query results.
     */
    fun queryRes(query: CEQuery): Flow<List<RES_EXT>>
}
