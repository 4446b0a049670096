/*
 * Two small composables coloured from GlobalColors.currentPalette. The first is a Material button
 * whose background and content take the palette's button and buttonText colours. The second is a
 * vertical divider whose default colour is the palette's secondary.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A Button in the current palette's button colours.
 */
@Composable
fun StyledButton(onClick: () -> Unit, modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // The content lambda runs in the Button's RowScope, so callers can lay out an icon and a text
    // side by side.
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = GlobalColors.currentPalette.button,
            contentColor = GlobalColors.currentPalette.buttonText
        ),
        content = content
    )
}

/**
 * A thin vertical line filling the parent's height, e.g. between groups of bar buttons.
 */
@Composable
fun VerticalDivider(
    modifier: Modifier = Modifier,
    color: Color = GlobalColors.currentPalette.secondary,
    thickness: Dp = 1.dp
) {
    // Padding comes before the height fill, so the line stops 8dp short of the parent's top and
    // bottom, and the background covers only the thickness width.
    Box(
        modifier.padding(vertical = 8.dp).fillMaxHeight().width(thickness).background(color)
    )
}
