/*
 * Builds ADD and EDIT routes from a shared current prefix: with current "orders", add is
 * "orders/ADD"; after postpone both become "/ADD" and "/EDIT".
 */
package top.alteria.composeentity.daemons

object NavigationTargets {
    var current: String = ""
    val add: String
        get() = "${current}/ADD"
    val edit: String
        get() = "${current}/EDIT"
    fun postpone() {
        current = ""
    }
}
