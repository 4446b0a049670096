/*
 * Moves filter conditions between JSON and FilterOperation maps using Gson, and checks whether SQL
 * text needs a WHERE keyword. filterFieldsToJson writes each ConditionField of a form view model
 * as a FilterDto that holds field names, not values. parseConditions reads that list back and
 * resolves the value fields through FieldDelegate on the given report entity. So values come from
 * the entity at parse time.
 */
package top.alteria.composeentity.daemons

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import top.alteria.composeentity.reports.base.ReportEntity

fun parseConditions(conditionJson: String, reportEntity: ReportEntity): Map<String, FilterOperation> {
    try {
        val gson = Gson()
        val listType = object : TypeToken<List<FilterDto>>() {}.type
        val filters: List<FilterDto> = gson.fromJson(conditionJson, listType)

        // Unknown operators map to null and are dropped; if a field appears twice, toMap keeps the
        // last one.
        return filters.mapNotNull { dto ->
            val value1 = dto.valueField1?.let { FieldDelegate(reportEntity).get(it) }
            val value2 = dto.valueField2?.let { FieldDelegate(reportEntity).get(it) }

            // The operator is lowercased, so "BETWEEN" matches. A missing value field makes !!
            // throw, which the catch turns into an empty result.
            val operation = when (dto.op.lowercase()) {
                "=" -> FilterOperation.Equals(value1!!, dto.on)
                "<>" -> FilterOperation.NotEquals(value1!!, dto.on)
                ">" -> FilterOperation.GreaterThan(value1!!, dto.on)
                "<" -> FilterOperation.LessThan(value1!!, dto.on)
                ">=" -> FilterOperation.GreaterThanOrEqual(value1!!, dto.on)
                "<=" -> FilterOperation.LessThanOrEqual(value1!!, dto.on)
                "between" -> FilterOperation.Between(value1!!, value2!!, dto.on)
                "like" -> FilterOperation.Like("${value1}", dto.on)
                "in" -> FilterOperation.InList(dto.values ?: emptyList(), dto.on)
                "not in" -> FilterOperation.NotInList(dto.values ?: emptyList(), dto.on)
                else -> null
            }

            operation?.let { dto.field to it }
        }.toMap()
    } catch (e: Exception) {
        // Any failure, from bad JSON to one bad entry, discards all entries and yields an empty
        // map.
        Log.d("PARSE_JSON_CONDITIONS", "Parse failed $conditionJson")
    }

    return emptyMap()
}

fun filterFieldsToJson(
    viewModel: BaseFormVM<BaseEntity, BaseEntityExt<BaseEntity>>
): String {
    val gson = Gson()
    val list = viewModel.fieldDescriptions.filter { it.value is ConditionField }.map { (name, f) ->
        val field = f as ConditionField
        // Lowercased to match the keys parseConditions switches on.
        val op = field.condition.symbol.lowercase()

        // "in" and "not in" entries carry no values, so parsing them back gives empty lists.
        when (op) {
            "between" -> FilterDto(
                field = name,
                on = field.state,
                op = op,
                valueField1 = (field as BetweenConditionField).fieldName,
                valueField2 = field.valueField2Name
            )

            "in", "not in" -> FilterDto(
                field = name,
                on = field.state,
                op = op
            )

            else -> FilterDto(
                field = name,
                on = field.state,
                op = op,
                valueField1 = field.fieldName
            )
        }
    }
    return gson.toJson(list)
}

/**
 * Returns false only for the word "where" at parenthesis depth zero, in any case, not for a name
 * such as somewhere_id. For "select * from (select a from t where b) s" it returns true.
 */
fun shouldInsertWhereSmart(sql: String): Boolean {
    val lowerSql = sql.lowercase()
    var depth = 0
    var i = 0
    val len = lowerSql.length
    val whereWord = Regex("\\bwhere\\b")

    while (i < len) {
        when {
            lowerSql[i] == '(' -> {
                depth++
                i++
            }

            lowerSql[i] == ')' -> {
                // An extra closing parenthesis clamps depth at zero instead of going negative.
                if (--depth < 0) depth = 0
                i++
            }

            // \b is checked against the whole string, so "somewhere" does not match at its inner
            // "where".
            depth == 0 && whereWord.matchesAt(lowerSql, i) -> return false
            else -> i++
        }
    }

    return true
}
