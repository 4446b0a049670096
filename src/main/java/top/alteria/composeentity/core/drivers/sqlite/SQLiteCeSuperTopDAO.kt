/*
 * Provides the entity data-access contract on top of an Android SQLiteDatabase. Writes compile a
 * statement from the entity's extracted field map and bind each value through bindArg. Reads run a
 * raw query on the IO dispatcher and turn each cursor row into an object with the supplied mapper.
 * queryExt builds its SELECT from GlobalEntityMap metadata, left-joining each related table and
 * aliasing every column so that mapperExt can read main and related values from a single row.
 * Write methods print any failure and rethrow the same exception, so callers still receive it.
 */
package top.alteria.composeentity.core.drivers.sqlite

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.util.Log

import kotlin.reflect.KClass

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import top.alteria.composeentity.core.CEQuery
import top.alteria.composeentity.core.CeSuperTopDAO
import top.alteria.composeentity.core.helpers.GlobalEntityMap
import top.alteria.composeentity.core.helpers.getCeDefaultValues
import top.alteria.composeentity.core.helpers.extractFieldsFromEntity
import top.alteria.composeentity.core.helpers.getTableName
import top.alteria.composeentity.core.helpers.mapKeysToCommaString
import top.alteria.composeentity.core.helpers.mapToParamsList
import top.alteria.composeentity.core.helpers.rawQueryWithNulls

/**
 * Each row read by query goes through mapper, and each row read by queryExt goes through
 * mapperExt. update and delete match rows on primaryKeyField. The simpleName of entityClass is the
 * key that queryExt looks up in GlobalEntityMap.
 */
open class SQLiteCeSuperTopDAO<T : Any, T_EXT : Any>(
    private val db: SQLiteDatabase,
    private val mapper: (Cursor) -> T,
    private val mapperExt: (Cursor) -> T_EXT,
    private val primaryKeyField: String = "id",
    private val entityClass: KClass<T>,
) : CeSuperTopDAO<T, T_EXT> {
    override suspend fun insert(item: T): Long {
        val tableName = getTableName(item)
        val fieldsMap = extractFieldsFromEntity(item).toMutableMap()

        // Verifica se o campo "id" existe e possui o valor default
        val primaryKeyValue = fieldsMap["id"]
        // This check uses the literal key id, whatever primaryKeyField is set to. A null id, or a
        // numeric id of 0 such as 0L or 0, drops the column from the INSERT.
        if (primaryKeyValue == null || (primaryKeyValue is Number && primaryKeyValue.toLong() == 0L)) {
            fieldsMap.remove("id") // Remove o campo "id" para deixar o banco gerar um id
        }

        val fieldsOrder = mapKeysToCommaString(fieldsMap)
        // There is one placeholder per remaining key. params is built from the same key list, so
        // each value lines up with its column.
        val placeholders = fieldsMap.keys.joinToString(", ") { "?" }
        val params = mapToParamsList(fieldsMap, fieldsMap.keys.toList())

        // With OR REPLACE, a row that conflicts on a unique or primary key is replaced instead of
        // failing. executeInsert returns the new row id, or -1 if the insert did not happen.
        val sql = "INSERT OR REPLACE INTO $tableName ($fieldsOrder) VALUES ($placeholders)"
        Log.d("SQL_DEBUG_INSERT", sql)

        return db.compileStatement(sql).use { stmt ->
            for ((index, arg) in params.withIndex()) {
                // SQLite bind positions start at 1, so the list index is shifted by one.
                bindArg(stmt, index + 1, arg)
            }

            stmt.executeInsert()
        }
    }

    override suspend fun update(item: T): Int {
        val tableName = getTableName(item)
        val fieldsMap = extractFieldsFromEntity(item)

        // The non-key fields come first and the key comes last, matching the SET placeholders
        // followed by the single WHERE placeholder. For example, fields id, name, age with key id
        // bind as name, age, id.
        val fieldsUpdateOrder = (fieldsMap.keys.filter { it != primaryKeyField }) + primaryKeyField
        val updates = fieldsMap.keys.filter { it != primaryKeyField }.joinToString(", ") { "$it=?" }
        val params = mapToParamsList(fieldsMap, fieldsUpdateOrder)

        val sql = "UPDATE $tableName SET $updates WHERE $primaryKeyField = ?"
        return try {
            db.compileStatement(sql).use { stmt ->
                params.forEachIndexed { index, arg ->
                    bindArg(stmt, index + 1, arg)
                }
                // This returns the count of rows changed, which is 0 when no row has that key
                // value.
                stmt.executeUpdateDelete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    override suspend fun delete(item: T): Int {
        val tableName = getTableName(item)
        val fieldsMap = extractFieldsFromEntity(item)
        // Only the key value is needed. A missing or null key throws before any SQL runs.
        val primaryKeyValue = fieldsMap[primaryKeyField]
            ?: throw IllegalArgumentException("Primary key field '$primaryKeyField' is missing")

        val sql = "DELETE FROM $tableName WHERE $primaryKeyField = ?"
        return try {
            db.compileStatement(sql).use { stmt ->
                bindArg(stmt, 1, primaryKeyValue)
                stmt.executeUpdateDelete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Nothing runs until the flow is collected. Each collection reads the table once, emits one
     * list and completes.
     */
    override fun query(query: CEQuery): Flow<List<T>> = flow {
        // Each argument is passed as text via toString(), and null stays null. Booleans go as 1 or 0,
        // as bindArg stores them.
        val cursor = db.rawQueryWithNulls(query.sql, query.args.map { (if (it is Boolean) (if (it) 1 else 0) else it)?.toString() }.toTypedArray())
        val result = mutableListOf<T>()
        cursor.use {
            while (it.moveToNext()) {
                result.add(mapper(it))
            }
        }
        emit(result)
    }.flowOn(Dispatchers.IO)

    override fun queryExt(
        whereClause: String?,
        args: Array<out Any?>,
        orderByClause: String?
    ): Flow<List<T_EXT>> = flow {
        // When simpleName has no entry in GlobalEntityMap, collection fails with this exception
        // instead of emitting.
        val entityInfo = GlobalEntityMap.map[entityClass.simpleName]
            ?: throw IllegalStateException("Entity not found in GlobalEntityMap")

        val mainTableName = entityInfo.entityTableName

        // Ignored fields are left out. Each value is wrapped in COALESCE with the default for its
        // Kotlin type, or SQL NULL when no default is known. The alias is the table name and the
        // field name joined by an underscore.
        val mainFields = entityInfo.tableEntityDescriber
            .filter { !it.ignored }
            .map { field ->
                val defaultValue = getCeDefaultValues()[field.kotlinTypeName] ?: "NULL"
                """COALESCE(${mainTableName}.${field.name}, $defaultValue) AS ${mainTableName}_${field.name}"""
            }

        // Each related entity adds one LEFT JOIN from the main table's foreign-key field to the
        // related table's id column. Main rows with no match are still returned, with the related
        // columns filled by the COALESCE defaults.
        val joinClauses = entityInfo.relatedFields.joinToString("\n") { relatedField ->
            val relatedEntityInfo = GlobalEntityMap.map[relatedField.simpleName]
                ?: throw IllegalStateException("Entity not found in GlobalEntityMap")
            val relatedTableName = relatedEntityInfo.entityTableName
            """LEFT JOIN $relatedTableName ON $mainTableName.${relatedField.fieldName} = $relatedTableName.id"""
        }

        val relatedFields = entityInfo.relatedFields.flatMap { relatedField ->
            val relatedEntityInfo = GlobalEntityMap.map[relatedField.simpleName]
                ?: throw IllegalStateException("Entity not found in GlobalEntityMap")
            val relatedTableName = relatedEntityInfo.entityTableName
            // Related columns are aliased with extFieldName as the prefix rather than the related
            // table name.
            relatedEntityInfo.tableEntityDescriber.filter { !it.ignored }.map { field ->
                val defaultValue = getCeDefaultValues()[field.kotlinTypeName] ?: "NULL"
                """COALESCE(${relatedTableName}.${field.name}, $defaultValue) AS ${relatedField.extFieldName}_${field.name}"""
            }
        }

        val allFields = (mainFields + relatedFields).joinToString(", ")

        var query = "SELECT $allFields FROM $mainTableName\n" +
                "$joinClauses"

        // Adiciona WHERE corretamente
        whereClause?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                // A leading WHERE keyword is stripped in any letter case, so callers may pass the
                // clause with or without it. For example, "where age > ?" becomes "age > ?". A
                // clause made only of the keyword adds nothing.
                val whereSql = it.replaceFirst(Regex("(?i)^where\\b"), "").trim()
                if (whereSql.isNotEmpty()) query += "\nWHERE $whereSql"
            }

        // Adiciona ORDER BY corretamente
        orderByClause?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let {
                // A leading ORDER BY is stripped in the same way, so "ORDER BY name DESC" becomes
                // "name DESC".
                val orderSql = it.replaceFirst(Regex("(?i)^order\\s+by\\b"), "").trim()
                if (orderSql.isNotEmpty()) query += "\nORDER BY $orderSql"
            }

        Log.d("SQL_DEBUG_EXT", query)


        // Each argument goes through toString(), so every value binds as text; Booleans as 1 or 0.
        val cursor = db.rawQuery(query, args.map { (if (it is Boolean) (if (it) 1 else 0) else it).toString() }.toTypedArray())
        val result = mutableListOf<T_EXT>()
        cursor.use {
            while (it.moveToNext()) {
                result.add(mapperExt(it))
            }
        }
        emit(result)
    }.flowOn(Dispatchers.IO)


    /**
     * The caller's SQL is compiled as given and each argument keeps its type through bindArg,
     * unlike the text-only binding in query. The result is the count of rows affected.
     */
    override suspend fun performDelete(query: CEQuery): Int {
        return try {
            db.compileStatement(query.sql).use { stmt ->
                for ((index, arg) in query.args.withIndex()) {
                    bindArg(stmt, index + 1, arg)
                }
                stmt.executeUpdateDelete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * This works the same as performDelete, so it suits any UPDATE or DELETE statement whose
     * changed-row count is wanted.
     */
    override suspend fun exec(query: CEQuery): Int {
        return try {
            db.compileStatement(query.sql).use { stmt ->
                for ((index, arg) in query.args.withIndex()) {
                    bindArg(stmt, index + 1, arg)
                }
                stmt.executeUpdateDelete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw e
        }
    }

    /**
     * Int is widened to long and Float to double before binding. An enum binds its constant name,
     * and any other type binds the text from toString.
     */
    private fun bindArg(stmt: SQLiteStatement, index: Int, arg: Any?) {
        when (arg) {
            null -> stmt.bindNull(index)
            is String -> stmt.bindString(index, arg)
            is Int -> stmt.bindLong(index, arg.toLong())
            is Long -> stmt.bindLong(index, arg)
            is Float -> stmt.bindDouble(index, arg.toDouble())
            is Double -> stmt.bindDouble(index, arg)
            is Boolean -> stmt.bindLong(index, if (arg) 1 else 0)
            is Enum<*> -> stmt.bindString(index, arg.name)
            else -> stmt.bindString(index, arg.toString())
        }
    }
}
