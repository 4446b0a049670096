/*
 * Renders a single back button: clicking it stores this set's anyUI in the shared main view model,
 * then navigates to the movies view screen with that UI.
 */
package top.alteria.composeentity.daemons

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class DocumentViewButtonsSet(
    var anyUI: BaseUI,
    val docType: Int
) : ButtonSets {
    @Composable
    override fun ButtonsSet (
        parentId: Long
    ) {
        StyledButton(
            onClick = {
                GlobalContext.mainViewModel?.anyUI = this.anyUI
                GlobalContext.mainViewModel?.navController.let { nc ->
                    nc?.navigate(SelfNav.viewMoviesScreen, mainCustomStack, anyUI)
                }
            },
            content = {
                Text(Strings.BACK)
            }
        )
    }
}
