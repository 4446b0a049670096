/*
 * Provides a base details entity that identifies itself only by its numeric id. Its name, short
 * name and string form are all that id as text. It also supplies a gray arrow status icon and a
 * red delete icon vector.
 */
package top.alteria.composeentity.details.base

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import top.alteria.composeentity.daemons.BaseDetailsEntity
import top.alteria.composeentity.daemons.IconVector

open class CommonDetailsEntity(
    override var id: Long,
    override var parentId: Long
) : BaseDetailsEntity {

    @Composable
    override fun StatusIcon() {
            Icon(
                Icons.Default.KeyboardArrowRight,
                contentDescription = "Details item",
                tint = Color.Gray
            )
    }

    @Composable
    override fun StatusVectosIcon(): IconVector {
        return IconVector(Icons.Default.Delete, "Details item", tint = Color.Red)
    }

    /**
     * Writes the id in decimal, so id 42 gives "42"; toShortName and toString both delegate here.
     */
    fun createName(): String {
        return "$id"
    }

    fun toShortName(): String {
        return createName()
    }

    override fun toString(): String {
        return createName()
    }
}
