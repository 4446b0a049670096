/*
 * Helpers that turn an entity object into a map of field names to values using reflection, leaving
 * out any field that the entity's registered describer marks as ignored, and then render that map
 * as a column list or as positional parameters for SQL. Table names come from the GlobalEntityMap
 * registry, keyed by the class's simple name. Enums convert to and from their names. The Cursor
 * extensions read a column or fall back to a default when the column is missing or NULL.
 */
package top.alteria.composeentity.core.helpers

import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Every member property is kept unless the registry holds a describer field with the same name
 * that is marked ignored. When the class has no simple name or has no registry entry, the
 * describer list stays empty and all properties are kept.
 */
fun <T : Any> extractFieldsFromEntity(entity: T): Map<String, Any?> {
    val fields = mutableMapOf<String, Any?>()

    val entityName = entity::class.simpleName
    var listOfDescribers: List<CeCoreTableEntityFieldDescriber> = mutableListOf()

    if (entityName !== null) {
        val currDescriber = GlobalEntityMap.map[entityName]
        if (currDescriber !== null) {
            listOfDescribers = currDescriber.tableEntityDescriber
        }
    }

    for (prop in entity::class.memberProperties) {
        // Allows getter.call to read private properties as well.
        prop.isAccessible = true

        val currFieldValue = prop.getter.call(entity)
        val currFieldName = prop.name
        // If more than one describer field has this name, only the first is consulted.
        val currFieldDescriber = listOfDescribers.firstOrNull { it.name.equals(currFieldName) }

        if (currFieldDescriber === null || !currFieldDescriber.ignored) {
            fields[prop.name] = currFieldValue
        }

    }

    return fields
}


/**
 * Keys keep the map's iteration order, which is insertion order for the map that
 * extractFieldsFromEntity builds.
 */
fun mapKeysToCommaString(map: Map<String, Any?>): String {
    return map.keys.joinToString(", ")
}

fun mapToParamsList(
    map: Map<String, Any?>,
    fieldOrder: List<String>
): List<Any?> {
    // A name that is absent from the map yields null, so the result has one entry per fieldOrder
    // name; for example, ["a","b"] over {a=1} gives [1, null].
    return fieldOrder.map { fieldName ->
        map[fieldName]
    }
}

fun <T : Any> getTableName(entity: T): String {
    // Throws IllegalStateException for a class without a simple name or for an entity that is not
    // registered.
    val entityName = (entity::class.simpleName ?: error("No class simpleName"))
    val info = GlobalEntityMap.map[entityName] ?: error("EntityInfo not found for $entityName")
    return info.entityTableName
}

inline fun <reified T : Enum<T>> enumFromString(value: String?): T? {
    // The name match is exact and case-sensitive; null input or unknown text returns null.
    return value?.let { str -> enumValues<T>().firstOrNull { it.name == str } }
}


fun <T : Enum<T>> enumToString(value: T?): String? {
    return value?.name
}

/**
 * Values are SQL literals for COALESCE, keyed by qualified type name. Booleans are stored as 0/1;
 * an empty Char text reads back as the default.
 */
private val ceDefaultValues = mapOf(
    "kotlin.Int" to "0",
    "kotlin.Long" to "0",
    "kotlin.Float" to "0.0",
    "kotlin.Double" to "0.0",
    "kotlin.Boolean" to "0",
    "kotlin.String" to "''",
    "kotlin.Char" to "''"
)

fun getCeDefaultValues() = ceDefaultValues

fun android.database.Cursor.getLongOrDefault(columnName: String, default: Long = 0L): Long {
    val index = getColumnIndex(columnName)
    // getColumnIndex returns -1 for an unknown column, so both a missing column and a NULL value
    // return the default.
    return if (index != -1 && !isNull(index)) getLong(index) else default
}

fun android.database.Cursor.getIntOrDefault(columnName: String, default: Int = 0): Int {
    val index = getColumnIndex(columnName)
    return if (index != -1 && !isNull(index)) getInt(index) else default
}

fun android.database.Cursor.getFloatOrDefault(columnName: String, default: Float = 0f): Float {
    val index = getColumnIndex(columnName)
    return if (index != -1 && !isNull(index)) getFloat(index) else default
}

fun android.database.Cursor.getDoubleOrDefault(columnName: String, default: Double = 0.0): Double {
    val index = getColumnIndex(columnName)
    return if (index != -1 && !isNull(index)) getDouble(index) else default
}

fun android.database.Cursor.getStringOrDefault(columnName: String, default: String = ""): String {
    val index = getColumnIndex(columnName)
    return if (index != -1 && !isNull(index)) getString(index) else default
}

fun android.database.Cursor.getBooleanOrDefault(columnName: String, default: Boolean = false): Boolean {
    val index = getColumnIndex(columnName)
    // Any nonzero integer reads as true.
    return if (index != -1 && !isNull(index)) getInt(index) != 0 else default
}

fun android.database.Cursor.getCharOrDefault(columnName: String, default: Char = '\u0000'): Char {
    val index = getColumnIndex(columnName)
    // Only the first character is returned; an empty string also falls back to the default.
    return if (index != -1 && !isNull(index)) getString(index)?.firstOrNull() ?: default else default
}

/**
 * rawQuery refuses a null argument, so this binds null as NULL and every other argument as text.
 */
fun android.database.sqlite.SQLiteDatabase.rawQueryWithNulls(sql: String, args: Array<String?>): android.database.Cursor =
    rawQueryWithFactory({ _, driver, table, query ->
        args.forEachIndexed { index, arg -> if (arg == null) query.bindNull(index + 1) else query.bindString(index + 1, arg) }
        // The arguments are bound before the cursor is built, at index + 1 because SQLite bind
        // positions start at 1.
        android.database.sqlite.SQLiteCursor(driver, table, query)
    }, sql, null, "")
