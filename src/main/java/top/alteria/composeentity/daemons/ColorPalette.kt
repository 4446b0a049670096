/*
 * Groups the colours of one UI theme into a single value whose properties are all read-only.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

@Stable
class ColorPalette(
    val primary: Color,
    val secondary:Color,
    val background: Color,
    val selectedBackground: Color,
    val text: Color,
    val button: Color,
    val buttonText:Color,
    val captionFonColor:Color,
    val editBackgroundColor:Color,

    val topAreaTextColor:Color,
    val topAreaBackgroundColor:Color,

    val bottomAreaTextColor:Color,
    val bottomAreaBackgroundColor:Color,
    val lastSlot: Color? = null
)
