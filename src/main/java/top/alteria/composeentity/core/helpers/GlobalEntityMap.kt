/*
 * A process-wide mutable registry of EntityInfo, keyed by entity simple name.
 */
package top.alteria.composeentity.core.helpers

object GlobalEntityMap {
    val map: MutableMap<String, EntityInfo> = mutableMapOf()
}
