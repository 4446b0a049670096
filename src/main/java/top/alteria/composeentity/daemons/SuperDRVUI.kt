package top.alteria.composeentity.daemons

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import top.alteria.composeentity.daemons.localization.LocalizationManager

/**
 * Common contract of the entity UIs (references, documents, registers, reports): their list and
 * detail forms, their screens and the posting of movements. Open composables here take no default
 * argument values, which the Compose compiler does not support.
 */
interface BaseUI {
    var formList: Form
    var formDetail: Form
    var refreshList: Boolean

    /**
     * Runs before the selected rows are deleted; returning false keeps them. Allows by default.
     */
    fun beforeDelete(delList: List<Any>?): Boolean = true

    @Composable
    fun MainScreenList(parentid: Long)

    @Composable
    fun MainScreenList()

    @Composable
    fun AddEditScreen(isNew: Boolean, id: Long)

    @Composable
    fun ViewScreen(id: Long)

    @Composable
    fun ViewDetailsScreen(parentid: Long)

    /**
     * The caption, an optional dotted line under it, the record's ViewScreen and, when asked, a
     * button that opens this UI's movements screen (as DocumentViewButtonsSet does).
     */
    @Composable
    fun PerfectViewScreen(id: Long, caption: String, dottedTopLine: Boolean, showMovementsButton: Boolean) {
        val palette = GlobalColors.currentPalette
        Column {
            Text(
                text = caption,
                color = palette.text,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.fillMaxWidth().background(palette.captionFonColor)
            )
            if (dottedTopLine) {
                Canvas(Modifier.fillMaxWidth().height(1.dp)) {
                    drawLine(
                        color = palette.text,
                        start = Offset.Zero,
                        end = Offset(size.width, 0f),
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(4f, 4f))
                    )
                }
            }
            ViewScreen(id)
            if (showMovementsButton) {
                StyledButton(onClick = {
                    GlobalContext.mainViewModel?.anyUI = this@BaseUI
                    GlobalContext.mainViewModel?.navController?.navigate(SelfNav.viewMoviesScreen, mainCustomStack, this@BaseUI)
                }) {
                    Text(LocalizationManager.getTranslation("document_movements"))
                }
            }
        }
    }

    fun postMovement(rowEntity: Any, docEntity: Any)
    fun postMovements(rowEntity: Any, docEntities: List<Any>)

    /**
     * Hook for a UI's own setup; does nothing unless overridden.
     */
    @Composable
    fun initMe() {
    }
}
