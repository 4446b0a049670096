/*
 * Base repository for register rows keyed by the triple registratorID, stringID and
 * registratorType. insertOrUpdate first calls refreshRowByString on the IO dispatcher to find the
 * id of a matching row. It then updates that row or inserts a new one. The two delete methods
 * build parameterised DELETE statements against tableName and hand them to the DAO.
 */
package top.alteria.composeentity.daemons

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.core.CeSuperTopDAO
import kotlin.reflect.KClass

abstract class CommonRegisterRepository<T: CommonRegisterEntity, T_EXT: BaseEntityExt<T>, DAO: CeSuperTopDAO<T, T_EXT>>(
        dao: DAO
): SuperTopRepository<T, T_EXT, DAO>(dao){
    abstract override val myClass:KClass<T>

    var quantityFactor = 1

    override val tableName = ""

    open val resources = mutableListOf<Map<String,String>>()

    open suspend fun deleteByParentTableRowId(registratorID: Long, stringID: Long, registratorType: Int): Int {
        // The positional ? placeholders bind in list order: registratorID, then stringID, then
        // registratorType.
        val asQuery=CEQuery("DELETE FROM ${tableName} WHERE registratorID = ? AND stringID = ? AND registratorType = ?", listOf(registratorID,stringID, registratorType))
        dao.exec(asQuery)
        // Returns 0 whatever the statement removed, and callers such as deleteAndStore receive
        // that value.
        return 0
    }

    open suspend fun deleteByRegistrator(registratorID: Long, registratorType: Int): Int {
        val asQuery=CEQuery("DELETE FROM ${tableName} WHERE registratorID = ?  AND registratorType = ?", listOf(registratorID, registratorType))
        // Goes through performDelete rather than exec, and the DAO's result is not passed on.
        dao.performDelete(asQuery)
        return 0
    }

    /**
     * The match on the triple decides between update and insert. A lookup that finds nothing
     * yields 0 and leads to an insert; one that times out or fails throws, and nothing is written.
     */
    override suspend fun insertOrUpdate(item: T): Long = withContext(Dispatchers.IO) {
        // Check for existing row
        val rowId = refreshRowByString(
                registratorID = item.registratorID,
                stringID = item.stringID,
                registratorType = item.registratorType
        )

        Log.d("ON_POST_REPO", "refreshRowByString returned row=$rowId")

        if (rowId != 0L) {
            // Update existing record
            item.id = rowId
            Log.d("ON_POST_REPO", "Updating existing row ID=$rowId with $item")
            dao.update(item)
            return@withContext rowId
        } else {
            // Insert new one (no duplicate)
            val newId = dao.insert(item)
            Log.d("ON_POST_REPO", "Inserted new row with ID=$newId: $item")
            return@withContext newId
        }
    }

    open suspend fun refreshRowByString(registratorID: Long, stringID: Long, registratorType: Int): Long = withContext(Dispatchers.IO) {
        // The values are written into the SQL text itself, which is why args stays empty below.
        val query = "SELECT * FROM $tableName WHERE registratorID = $registratorID AND stringID = $stringID AND registratorType = $registratorType"
        Log.d("ON_POST_REPO", "Running query: $query")

        try {
            val list = getSQLiteResult(query = query, args = emptyList())
            // Wait at most 5 seconds for the first emission
            val result = withTimeout(5000L) { list.firstOrNull() }
            // Takes the first row of the first emitted list; a null emission or an empty list
            // gives 0, which insertOrUpdate reads as no match.
            val rowId = (result?.firstOrNull() as CommonRegisterEntity?)?.id ?: 0L
            Log.d("ON_POST_REPO", "refreshRowByString result ID=$rowId")
            return@withContext rowId
        } catch (e: Exception) {
            Log.e("ON_POST_REPO", "refreshRowByString failed", e)
            // Rethrowing lets the caller see the failure instead of a 0 that would lead to an
            // insert.
            throw e
        }
    }


}
