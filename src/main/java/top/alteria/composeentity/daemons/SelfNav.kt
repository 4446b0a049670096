/*
 * Supplies six fixed route strings sharing the "selfNav/" prefix; each getter returns the same
 * literal on every read.
 */
package top.alteria.composeentity.daemons

object SelfNav {
    val mainScreen get() = "selfNav/MAIN_SCREEN"
    val viewScreen get() = "selfNav/VIEW_SCREEN"
    val detailsScreen get() = "selfNav/DETAILS_SCREEN"
    val viewMoviesScreen get() = "selfNav/MOVIES_SCREEN"
    val add get() = "selfNav/ADD"
    val edit get() = "selfNav/EDIT"
}
