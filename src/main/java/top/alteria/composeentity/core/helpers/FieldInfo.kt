/*
 * Pairs a field name with its Kotlin class reference.
 */
package top.alteria.composeentity.core.helpers

import kotlin.reflect.KClass

data class FieldInfo(val name: String, val type: KClass<*>)
