package top.alteria.composeentity.daemons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/**
 * Generic class to store Report fields
 * It is highly configurable to allow customized reports
 */
data class ReportField(
    val name: String,
    val type: String,
    val headerTitle: String? = null,
    val headerTextColor : Color = Color.Black,
    val headerBackgroundColor : Color = Color.Gray,
    val headerTextStyle: TextStyle = TextStyle(fontSize = 16.sp ),
    val fieldTextColor: Color = GlobalColors.currentPalette.text,
    val fieldBackgroundColor: Color = Color.Transparent,
    val fieldTextStyle: TextStyle = TextStyle(fontSize = 14.sp)
)
