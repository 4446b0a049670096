/*
 * Defines a default light and dark ColorPalette and two composables. One records the system dark
 * setting in GlobalContext. The other applies the default dark or light theme to GlobalColors
 * according to GlobalContext.darkMode.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

//DEFAULT
var DefaultLightPalette = ColorPalette(
    Color(0xFF000000), Color(0xFF505050), Color(0xFFFFFFFF), Color(200, 255, 200),
    Color(0xFF202020), Color(0xFF9AEAF5), Color(0xFF000000),
    Color(0xFFFDF4B5), Color(0xFFC5C5C5), Color(0xFF0C2E33),
    Color(0xFFB5F1FC), Color(0xFF3B2C01), Color(0xFFFDF3D5), null)
/**
 * Both default palettes are vars, so they can be reassigned at runtime; each passes null as its
 * last argument.
 */
var DefaultDarkPalette = ColorPalette(
    Color(0xFFFFFFFC), Color(0xFFA0A0A0), Color(0xFF010F38), Color(17, 54, 52, 255),
    Color(0xFFFFFFFF), Color(0xFF01017A), Color(0xFFFFFFFF),
    Color(0xFF022C48), Color(0xFF404040), Color(0xFFB5F1FC),
    Color(0xFF001DBB), Color(0xFFFDF3D5), Color(0xFF00214F), null)
@Composable
fun InitComposeEntityColors(){
    if(GlobalContext.darkMode){GlobalColors.setDefaultDarkTheme()}
    else{GlobalColors.setDefaultLightTheme()}
}
@Composable
fun InitComposableEntityVariables(){
    // isSystemInDarkTheme can only be called during composition, which is why this setter has to
    // be a @Composable function.
    GlobalContext.systemDarkMode = isSystemInDarkTheme()
}
