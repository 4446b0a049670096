/*
 * Gives each dropdown tile a background colour picked at random and a text colour that stays
 * readable on it.
 */
package top.alteria.composeentity.daemons

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.random.Random

// An opaque colour with random red, green and blue.
fun getRandomColor(): Color = Color(Random.nextInt(256), Random.nextInt(256), Random.nextInt(256))

// Black on light colours, white on dark ones.
fun getContrastColor(color: Color): Color = if (color.luminance() > 0.5f) Color.Black else Color.White

// A tile of the tiles-style dropdown: a random colour, kept across recompositions, with readable text.
@Composable
fun ColorTile(text: String, onClick: () -> Unit) {
    // remember has no keys, so the colour is picked once while the tile stays in the composition.
    // A tile that leaves and comes back gets a new colour. Without remember, every recomposition
    // would repaint it.
    val color = remember { getRandomColor() }
    // padding comes before clickable, so the outer 4dp margin does not react to taps.
    Card(
        modifier = Modifier
            .padding(4.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = color),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
    ) {
        // The text colour comes from the same remembered colour, so it flips with the tile. Yellow
        // (255, 255, 0) has luminance about 0.93 and gets black text, while pure blue has about
        // 0.07 and gets white.
        Text(
            text = text,
            style = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold),
            modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 6.dp, bottom = 6.dp),
            color = getContrastColor(color)
        )
    }
}
