package top.alteria.composeentity.daemons

/**
 * Fixed UI texts that have no localization key.
 */
object Strings {
    const val BACK = "Back"
}
