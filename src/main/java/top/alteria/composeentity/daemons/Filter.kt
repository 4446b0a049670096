/*
 * Turns the filter's own conditions plus the main view model's global conditions into SQL
 * condition text and a matching array of positional arguments. Only operations whose isOn is set
 * are used. Global conditions apply only to fields in the table's field list. buildQuery appends
 * the conditions to a given query with WHERE or AND. buildBottomExtQuery returns only the joined
 * conditions, each field prefixed by the entity's table name. Arguments are added in the same
 * order as their fragments, so placeholders and values stay aligned.
 */
package top.alteria.composeentity.daemons

import kotlin.reflect.KClass
import top.alteria.composeentity.core.helpers.GlobalEntityMap

data class Filter(val conditions: Map<String, FilterOperation> = emptyMap()) {

    fun buildQuery(
        queryText: String,
        entityClass: KClass<*>?,
        availableFields: List<String>? = null
    ): Pair<String, Array<Any?>> {
        val globalConditions = GlobalContext.mainViewModel?.globalConditions

        if (conditions.isEmpty() && (globalConditions == null || globalConditions.isEmpty()))
            return Pair(queryText, emptyArray())

        val sqlList = mutableListOf<String>()
        val argsList = mutableListOf<Any?>()

        conditions.forEach { (key, op) ->
            if (op.isOn) {
                sqlList.add(op.toSqlCondition(key))
                argsList.addAll(op.getArgs())
            }
        }

        // An explicit field list wins over getTableFields; with neither, no global condition can
        // match.
        val tableFields = availableFields ?: entityClass?.let { getTableFields(it) } ?: emptyList()

        // Global fragments go after the filter's own, and their arguments follow in the same
        // order.
        globalConditions?.forEach { (field, op) ->
            if (tableFields.contains(field) && op.isOn) {
                sqlList.add(op.toSqlCondition(field))
                argsList.addAll(op.getArgs())
            }
        }


        val finalQuery = if (sqlList.isNotEmpty()) {
            // For example, "select * from t" gains " WHERE ..." while "select * from t where x =
            // 1" gains " AND ...".
            if (shouldInsertWhereSmart(queryText)) {
                "$queryText WHERE ${sqlList.joinToString(" AND ")}"
            } else {
                "$queryText AND ${sqlList.joinToString(" AND ")}"
            }
        } else queryText

        return Pair(finalQuery, argsList.toTypedArray())
    }

    fun buildBottomExtQuery(
        entityClass: KClass<*>?,
        availableFields: List<String>? = null
    ): Pair<String, Array<Any?>> {
        requireNotNull(entityClass) { "entityClass is null here" }

        // This lookup runs before the empty check, so an unregistered entity throws even when
        // there are no conditions.
        var mainTableName =
            GlobalEntityMap.map[entityClass.simpleName]?.entityTableName
                ?: error("Entity not found in GlobalEntityMap [${entityClass.simpleName}]")

        val globalConditions = GlobalContext.mainViewModel?.globalConditions
        if (conditions.isEmpty() && (globalConditions == null || globalConditions.isEmpty()))
            return Pair("", emptyArray())

        val sqlList = mutableListOf<String>()
        val argsList = mutableListOf<Any?>()

        // Prefixes the condition's field with the main table name
        fun FilterOperation.toPrefixedSql(fieldName: String): String {
            val raw = this.toSqlCondition(fieldName)
            // The text before the first space is replaced by the field name. If raw were "amount >
            // ?" and the table "orders", opEndIdx is 6 and the result "orders.amount > ?". With no
            // space, or a leading one, the table name is just put in front of raw.
            val opEndIdx = raw.indexOfFirst { it == ' ' }
            return if (opEndIdx > 0) {
                val operator = raw.substring(opEndIdx)
                "${mainTableName}.$fieldName$operator"
            } else {
                "${mainTableName}.$raw"
            }
        }

        // 1. Filter conditions
        conditions.forEach { (key, op) ->
            if (op.isOn) {
                sqlList.add(op.toPrefixedSql(key))
                argsList.addAll(op.getArgs())
            }
        }

        // 2. GlobalConditions
        val tableFields = availableFields
            ?: entityClass.let { getTableFields(it) }
            ?: emptyList()

        globalConditions?.forEach { (field, op) ->
            if (tableFields.contains(field) && op.isOn) {
                sqlList.add(op.toPrefixedSql(field))
                argsList.addAll(op.getArgs())
            }
        }

        // No WHERE keyword is added; the caller places this text, and gets "" when nothing
        // applies.
        val where = if (sqlList.isNotEmpty()) {
            sqlList.joinToString(" AND ")
        } else {
            ""
        }

        return Pair(where, argsList.toTypedArray())
    }
}
