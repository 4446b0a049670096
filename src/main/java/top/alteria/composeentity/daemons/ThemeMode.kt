/*
 * Three distinct Int codes name the theme choice, for use as constants.
 */
package top.alteria.composeentity.daemons

object ThemeMode {
     const val SYSTEM = 0
     const val LIGHT = 1
     const val DARK = 2

}
