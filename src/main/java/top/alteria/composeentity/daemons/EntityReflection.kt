package top.alteria.composeentity.daemons

import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KType
import kotlin.reflect.full.isSubtypeOf
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.isAccessible
import top.alteria.composeentity.core.helpers.GlobalEntityMap
import top.alteria.composeentity.core.helpers.extractFieldsFromEntity

// Marks text that does not convert to the property's type; such properties keep their value.
private object NotConvertible

private fun fromText(text: String, type: KType): Any? {
    val cls = type.classifier as? KClass<*> ?: return NotConvertible
    if (type.isMarkedNullable && cls != String::class && (text.isEmpty() || text == "null")) return null
    return when {
        cls == String::class -> text
        cls == Long::class -> text.trim().toLongOrNull()
        cls == Int::class -> text.trim().toIntOrNull()
        cls == Double::class -> text.trim().toDoubleOrNull()
        cls == Float::class -> text.trim().toFloatOrNull()
        cls == Boolean::class -> text.trim().toBooleanStrictOrNull()
        cls == Char::class -> text.firstOrNull()
        cls.java.isEnum -> cls.java.enumConstants?.firstOrNull { (it as Enum<*>).name == text }
        else -> null
    } ?: NotConvertible
}

/**
 * Copies form text into the entity: each mutable property named in the map gets the text converted
 * to its type (numbers, Boolean, String, Char, enum by name; "" or "null" gives null for a nullable
 * type). Text that does not convert leaves the property unchanged.
 */
fun <T : Any> updateEntityFromMap(entity: T, map: Map<String, String>) {
    for (prop in entity::class.memberProperties) {
        if (prop !is KMutableProperty1<*, *>) continue
        val text = map[prop.name] ?: continue
        val value = fromText(text, prop.returnType)
        if (value === NotConvertible) continue
        prop.isAccessible = true
        prop.setter.call(entity, value)
    }
}

/**
 * Property name to value, as extractFieldsFromEntity reads them.
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any, V> T.copyPropertiesToMap(): Map<String, V> = extractFieldsFromEntity(this) as Map<String, V>

/**
 * Keeps the entries whose value is a FilterOperation, so an entity's condition properties become
 * conditions keyed by property name.
 */
fun Map<String, Any?>.convertToFilterOperationMap(): Map<String, FilterOperation> =
    mapNotNull { (name, value) -> (value as? FilterOperation)?.let { name to it } }.toMap()

/**
 * Sets every mutable property of target from the property of the same name and a fitting type in
 * source, or in secondary when source has none. Callers set their own keys afterwards.
 */
fun mergeEntities(source: Any, secondary: Any?, target: Any) {
    val owners = listOfNotNull(source, secondary)
    for (prop in target::class.memberProperties) {
        if (prop !is KMutableProperty1<*, *>) continue
        for (owner in owners) {
            val from = owner::class.memberProperties.firstOrNull { it.name == prop.name }
            if (from == null || !from.returnType.isSubtypeOf(prop.returnType)) continue
            from.isAccessible = true
            prop.isAccessible = true
            prop.setter.call(target, from.getter.call(owner))
            break
        }
    }
}

/**
 * The entity's column names: its property names, less those its EntityInfo marks ignored, as
 * extractFieldsFromEntity writes them.
 */
fun getTableFields(entityClass: KClass<*>): List<String> {
    val describers = GlobalEntityMap.map[entityClass.simpleName]?.tableEntityDescriber ?: emptyList()
    return entityClass.memberProperties.map { it.name }
        .filter { name -> describers.firstOrNull { it.name == name }?.ignored != true }
}
