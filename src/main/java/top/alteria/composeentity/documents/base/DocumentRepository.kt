/*
 * Passes each create, read, update and delete call for a document type straight to the DAO, and on
 * most calls first resets GlobalContext.modified to false. The Ext variants write only the linked
 * base entity. insertOrUpdate uses checkExist to choose between updating under the found id and
 * inserting with a number one past refreshMaxNumber.
 */
package top.alteria.composeentity.documents.base

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import top.alteria.composeentity.daemons.GlobalContext

open class DocumentRepository<T: CommonDocumentEntity, T_EXT: CommonDocumentExtEntity<T>, DAO : DocumentBaseDAO<T, T_EXT>>(
        dao: DAO
    ) : AbstractDocumentRepository<T, T_EXT, DAO>(dao){

    override suspend fun insert(item: T): Long {
        GlobalContext.modified = false
        return dao.insert(item)
    }

    override suspend fun update(item: T): Int {
        GlobalContext.modified = false
        return dao.update(item)
    }

    override suspend fun delete(item:T):Int {
        return dao.delete(item)
    }

    override suspend fun updateExt(item: T_EXT) :Int{
        GlobalContext.modified = false
        // Only item.link reaches the DAO, so other data held by the extended entity is not written
        // here.
        return dao.update(item.link)
    }

    override suspend fun insertExt(item: T_EXT): Long {
        GlobalContext.modified = false
        return dao.insert(item.link)
    }

    override fun refreshAllExt(): Flow<List<T_EXT>> {
        GlobalContext.modified = false
        return dao.refreshAllExt()
    }

    override fun refreshSingleExt(id:Long): T_EXT {
        GlobalContext.modified = false
        return dao.refreshSingleExt(id)
    }

    override suspend fun checkExist(id: Long): Long {
        return dao.checkExist(id)
    }

    override suspend fun insertOrUpdate(item: T): Long {
        // The check and the write run on Dispatchers.IO while the calling thread waits for the
        // result.
        return runBlocking {
            withContext(Dispatchers.IO) {
                val existingId = checkExist(item.id)
                // A nonzero id from checkExist means the row exists; zero means insert.
                return@withContext if (existingId != 0L) {
                    //如果找見就執行更新
                    item.id = existingId
                    dao.update(item)
                    GlobalContext.modified = false
                    existingId
                } else {
                    //否則創建新的
                    val newNumber = refreshMaxNumber() + 1
                    // For example, a current maximum of 41 gives the new item number 42.
                    item.number = newNumber
                    GlobalContext.modified = false
                    dao.insert(item)
                }
            }
        }
    }

    override suspend fun refreshMaxNumber(): Long {
        return dao.getMaxNumber()
    }

}
