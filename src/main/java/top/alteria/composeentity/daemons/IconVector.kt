package top.alteria.composeentity.daemons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icon given either as an ImageVector or a Painter, with description and tint.
 */

class IconVector(var imageVector : ImageVector?,
                 var contentDescription :String,
                 var tint: Color,
                 var painter: Painter? = null)
