/*
 * Persistent entity with a Long id and composable status icons.
 */
package top.alteria.composeentity.daemons

import androidx.compose.runtime.Composable

interface BaseEntity {
    var id: Long

    @Composable
    fun StatusIcon()

    @Composable
    fun StatusVectosIcon(): IconVector
}
