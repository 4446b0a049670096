/*
 * Two alignment choices for icons, LEFT and RIGHT.
 */
package top.alteria.composeentity.daemons

enum class IconAligment {
    LEFT,RIGHT
}
