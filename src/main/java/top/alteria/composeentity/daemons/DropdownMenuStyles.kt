/*
 * Integer codes choosing how a dropdown menu is drawn.
 */
package top.alteria.composeentity.daemons

object DropdownMenuStyles {

    /**
     * Common Style
     */
    const val COMMON = 0

    const val TILES = 1
}
