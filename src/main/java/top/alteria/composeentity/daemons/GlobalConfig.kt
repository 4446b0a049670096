/*
 * Holds one app-wide flag, showTransferDB, which defaults to true.
 */
package top.alteria.composeentity.daemons

object GlobalConfig {
    var showTransferDB = true
}
