/*
 * Numbers documents in a document table and writes their postings into a register. Each new
 * document gets a number one above the table's current MAX(number), read by refreshMaxNumber, both
 * in insert and in the insert branch of insertOrUpdate. insertOrUpdate asks checkExist whether the
 * id is present and then either inserts or updates, on the IO dispatcher. onPost handles register
 * rows for a document. When the document is posted, it copies the document, or each of its detail
 * rows, into one reused register entity and saves it through the register view model's repository.
 * When it is not posted, it deletes the register rows tied to it.
 */
package top.alteria.composeentity.documents.base

import android.util.Log

import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.daemons.BaseEntityExt
import top.alteria.composeentity.daemons.CommonRegisterEntity
import top.alteria.composeentity.daemons.CommonRegisterRepository
import top.alteria.composeentity.daemons.CommonRegisterViewModel
import top.alteria.composeentity.daemons.SuperTopRepository
import top.alteria.composeentity.daemons.TransactionType
import top.alteria.composeentity.daemons.mergeEntities
import top.alteria.composeentity.details.base.CommonDetailsEntity

/**
 * TopDocumentRepository
 *  базовый репозиторий документов: автонумерация при вставке
 *  и проведение документа по регистру
 */
abstract class TopDocumentRepository<
        T : CommonDocumentEntity,
        T_EXT : CommonDocumentExtEntity<T>,
        DAO : CeSuperTopDAO<T, T_EXT>>(dao:DAO) : SuperTopRepository<T,T_EXT,DAO>(dao){
    abstract override val myClass: KClass<T>                                // класс сущности для БД, с которой работает репозиторий
    /**
     * Supplies the table name used in refreshMaxNumber's MAX(number) query.
     */
    override val tableName = "document"                                     // имя таблицы в БД который работает репозиторий и dao
    private val repositoryScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /*==============================================================================================================================================================
    insert методы  - for insert */
    /** переопределение insert - для T-Entity,  плюс номер автоинкремент */
    override suspend fun insert(item: T): Long {
        // The number comes from reading the table before the insert, so a largest number of 41
        // gives this document 42.
        val newMaxNumber = refreshMaxNumber()
        item.number = newMaxNumber + 1
        return dao.insert(item)
    }

    /**
     * Returns the largest document number, or 0 when the query gives no row or no id, times out
     * after 5000 ms, or throws. So an empty table yields 0 and the first document gets number 1.
     */
    suspend fun refreshMaxNumber() : Long {
        Log.d("DOCUMENTS_RENDERING", "REPOSITORY: Step into refreshMaxNumber")
        var ret = 0L

        // Используем Flow с таймаутом
        getSQLiteResult("SELECT MAX(number) AS id,1 FROM $tableName", listOf()).let { flow ->
            try {
                // Устанавливаем таймаут на операцию
                withTimeoutOrNull(5000) { // 5 секунд таймаут
                    // Only the first emission of the flow is read; later emissions are not
                    // collected.
                    val result = flow.first()
                    // The MAX value arrives in the id field because the query aliases it AS id.
                    ret = result.firstOrNull()?.id ?: 0L
                    Log.d("DOCUMENTS_RENDERING", "REPOSITORY: Got result: $result")
                } ?: run {
                    Log.d("DOCUMENTS_RENDERING", "REPOSITORY: Flow timed out")
                }
            } catch (e: Exception) {
                Log.e("DOCUMENTS_RENDERING", "REPOSITORY: Error collecting flow", e)
            }
        }

        Log.d("DOCUMENTS_RENDERING", "REPOSITORY: ret = $ret")
        return ret
    }

    /** переопределенный метод в соммонсе для выявления если ли запись и если нет - insert and update if yes */
    override suspend fun insertOrUpdate(item: T) :Long {
        Log.d("DOCUMENTS_RENDERING", "REPOSITORY: insertOrUpdate [$item] begin")
        // The caller's id is captured before the block so that the update branch can set it back
        // on the item.
        val currentId = item.id
        Log.d("DOCUMENTS_RENDERING", "REPOSITORY: currentId=$currentId")
        return withContext(Dispatchers.IO) {
            Log.d("DOCUMENTS_RENDERING", "REPOSITORY: Step into withContext [$item]")
            // checkExist runs inside the same IO context as the write that depends on its answer.
            val existingId = checkExist(currentId )
            Log.d("DOCUMENTS_RENDERING", "REPOSITORY: AFTER checkExist")

            // A zero from checkExist means no row with this id, so the document is numbered and
            // inserted. Otherwise it is updated, and the id checkExist found is returned.
            if (existingId ==0L) {         // если записи такой не было
                // номер
                val newMaxNumber = refreshMaxNumber()
                item.number = newMaxNumber + 1

                // The id is cleared because no row with it exists, and the result of dao.insert
                // becomes the return value.
                item.id = 0L
                val ret = dao.insert(item)
                Log.d("DOCUMENTS_RENDERING", "REPOSITORY: successful insert id= [$item]")
                ret
            }
            else {                          // update записи
                item.id = currentId
                dao.update(item)
                Log.d("DOCUMENTS_RENDERING", "REPOSITORY: successful update [$item]")
                // The update path returns the id that checkExist reported, not a result from the
                // dao.
                existingId
            }
        }
    }


    /**
     * Writes or removes register rows for one document. The caller supplies the register view
     * model, the detail rows, the transaction and document types, and one blank register entity
     * that is refilled and saved for each row.
     */
    open suspend fun onPost(
        doc: CommonDocumentEntity,
        rvm: CommonRegisterViewModel<CommonRegisterEntity, BaseEntityExt<CommonRegisterEntity>, CeSuperTopDAO<CommonRegisterEntity, BaseEntityExt<CommonRegisterEntity>>, CommonRegisterRepository<CommonRegisterEntity, BaseEntityExt<CommonRegisterEntity>, CeSuperTopDAO<CommonRegisterEntity, BaseEntityExt<CommonRegisterEntity>>>>,
        detailsList: List<CommonDetailsEntity>,
        transactionType: TransactionType,
        documentType: Int,
        emptyEntity: CommonRegisterEntity
    ) {

        Log.d("ON_POST", "TopDocumentRepository.onPost()  BEGIN")
        var i=1
         var count= 0
        // isDetails, inherited from the parent repository, chooses between one register row for
        // the document head and one register row per detail row.
        if (!isDetails) {
            // --- <шапка> при записи нет детейл-таблицы
            Log.d("ON_POST", "--- START Only Head PROCESSING")

            if (doc.isPosted) {
                // With no detail table, only the document is merged into the register entity, and
                // its register row is keyed by stringID 0.
                mergeEntities(doc, null, emptyEntity)

                // Resetting id stops an id left in the entity from an earlier save from being
                // carried into this one.
                emptyEntity.id = 0        // important
                emptyEntity.period = doc.date
                emptyEntity.registratorID = doc.id
                emptyEntity.stringID = 0
                emptyEntity.registratorType = documentType
                emptyEntity.transactionType = transactionType
                rvm.repository.insertOrUpdate(emptyEntity)
                Log.d("ON_POST", "--- SAFE Only Head PROCESSING "+doc)
            } else {        // delete postponed
                // Deletion uses the same key as posting: the document id, stringID 0 and the
                // document type.
                rvm.repository.deleteByParentTableRowId(registratorID = doc.id, stringID = 0, registratorType = documentType)
                Log.d("ON_POST", "--- DELETE MOVE Only Head PROCESSING "+doc)
            }

        } else {
            // === тут проходит цикл если есть детейл =========================
            for (item in detailsList){
                Log.d("ON_POST", "TopDocumentRepository.onPost() in for item="+item)
                Log.d("ON_POST", "count= "+count)
                // count is used only by the log lines.
                count++
                if (i != 0) {

                    if (doc.isPosted) {
                        // The detail row is merged with the document header into the shared
                        // entity, so each field set below overwrites what the previous row left.
                        mergeEntities(item, doc, emptyEntity) //- safe insert in register

                        emptyEntity.id = 0        // important
                        emptyEntity.period = doc.date
                        // Detail register rows are keyed by the detail's parentId and its own id;
                        // for example, detail 7 of document 3 gives registratorID 3 and stringID
                        // 7.
                        emptyEntity.registratorID = item.parentId
                        emptyEntity.stringID = item.id
                        emptyEntity.registratorType = documentType
                        emptyEntity.transactionType = transactionType
                        rvm.repository.insertOrUpdate(emptyEntity)

                        Log.d("ON_POST", "--- Posted emptyEntity="+emptyEntity)
                    } else {         // delete postponed
                        // Unposting deletes by doc.id, not item.parentId, with the detail id as
                        // stringID.
                        rvm.repository.deleteByParentTableRowId(registratorID = doc.id, stringID = item?.id ?: 0, registratorType = documentType)
                        Log.d("ON_POST", "--- Deleted (postponed) doc.id="+doc.id+", item?.id?="+item?.id+", documentType="+documentType)
                    }
                } else {
                    Log.d("ON_POST", "--- SKIP PROCESSING")
                }
            }
        }
    }


}
