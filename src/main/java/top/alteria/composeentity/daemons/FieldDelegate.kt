/*
 * Reads a named member of a wrapped object by reflection, either as a property delegate or by
 * string key.
 */
package top.alteria.composeentity.daemons

import kotlin.reflect.KProperty

class FieldDelegate(private val obj: Any) {
    operator fun getValue(thisRef: Any?, property: KProperty<*>): Any? {
        // The first member with that name is called on obj; no match returns null.
        return obj::class.members
            .find { it.name == property.name }?.call(obj)
    }
    operator fun get(index: String): Any? {
        return obj::class.members
            .find { it.name == index }?.call(obj)
    }
}
