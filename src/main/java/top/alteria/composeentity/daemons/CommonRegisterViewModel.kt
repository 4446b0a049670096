package top.alteria.composeentity.daemons

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import top.alteria.composeentity.core.CeSuperTopDAO

/**
 * Base view model of accumulation and information registers.
 */
open class CommonRegisterViewModel<T : CommonRegisterEntity, T_EXT : BaseEntityExt<T>, DAO : CeSuperTopDAO<T, T_EXT>, R : CommonRegisterRepository<T, T_EXT, DAO>>(
    repository: R
) : SuperTopViewModel<T, T_EXT, DAO, R>(repository) {

    /**
     * Deletes the register rows of one registrator line and returns when they are gone; the
     * repository's result is stored in lastActionCount.
     */
    suspend fun deleteByParentTableRowId(registratorID: Long, stringID: Long, registratorType: Int) {
        withContext(Dispatchers.IO) {
            deleteAndStore(this@CommonRegisterViewModel, registratorID, stringID, registratorType)
        }
    }
}
