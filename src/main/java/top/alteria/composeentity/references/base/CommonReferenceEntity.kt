/*
 * Defines an open reference entity that holds an id, a date, a name and a deletion mark, and shows
 * that mark as a status icon. Both icon members check only isMarkedForDeletion: a marked entity
 * gets a red Delete icon, and an unmarked one gets a gray icon described as "Unposted". createName
 * joins the id and the name, and both toShortName and toString return it.
 */
package top.alteria.composeentity.references.base

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.List
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import top.alteria.composeentity.daemons.BaseMarkableEntity
import top.alteria.composeentity.daemons.IconVector

open class CommonReferenceEntity (

    override var id : Long,

    /**
     *  The base date field for reference types.
     */
    open var date : Long,


    open var name : String,


    override var isMarkedForDeletion: Boolean,


    ) : BaseMarkableEntity {

    @Composable
    override fun StatusIcon () {
        if (isMarkedForDeletion) {
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = "Marked for Deletion",
                tint = Color.Red
            )
        } else {
            Icon(
                imageVector = Icons.Filled.List,
                contentDescription = "Unposted",
                tint = Color.Gray
            )
        }
    }

    @Composable
    override fun StatusVectosIcon() : IconVector {
        // Unlike StatusIcon, the unmarked case here uses the Done icon instead of List, with the
        // same description and tint.
        return if (isMarkedForDeletion) IconVector(
                imageVector = Icons.Filled.Delete,
                contentDescription = "Marked for Deletion",
                tint = Color.Red)
            else IconVector(
                imageVector = Icons.Filled.Done,
                contentDescription = "Unposted",
                tint = Color.Gray)
    }

    /**
     * For id 7 and name "Cash", this returns "7: Cash".
     */
    fun createName(): String {
        return "${id}: ${name}"
    }
    fun toShortName(): String {
        return createName()
    }
    override fun toString(): String {
        return createName()
    }
}
