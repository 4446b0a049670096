package top.alteria.composeentity.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/**
 * Plain functions, not composables: the UIs call them from init blocks and property initialisers.
 * The sizes match the value styles of the field descriptions (15sp in lists, 17sp in views).
 */
fun styleListText(): TextStyle = TextStyle(fontSize = 15.sp)

fun styleDetailsText(): TextStyle = TextStyle(fontSize = 17.sp)
