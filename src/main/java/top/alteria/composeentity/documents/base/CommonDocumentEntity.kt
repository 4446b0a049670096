/*
 * Base document row with an id, a date in epoch milliseconds, a number, and posted and deletion
 * flags. It also supplies the row's status icon and its display name. Both icon forms check the
 * deletion flag before the posted flag, so a posted document that is marked for deletion shows the
 * red delete icon. The name joins the date and the time, each in the default locale's medium
 * style, with the document number.
 */
package top.alteria.composeentity.documents.base

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Done
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import top.alteria.composeentity.daemons.BaseEntity
import top.alteria.composeentity.daemons.IconVector

open class CommonDocumentEntity(
    override var id: Long,
    var date: Long,
    var number: Long,
    var isPosted: Boolean,
    var isMarkedForDeletion: Boolean)
    : BaseEntity {

    @Composable
    fun DocumentStatusIcon() {
        when {
            isMarkedForDeletion -> Icon(Icons.Filled.Delete, contentDescription = "Marked for Deletion", tint = Color.Red)
            isPosted -> Icon(Icons.Filled.CheckCircle, contentDescription = "Posted", tint = Color.Green)
            else -> Icon(Icons.Filled.Done, contentDescription = "Unposted", tint = Color.Gray)
        }
    }

    @Composable
    fun getDocumentStatusVectosIcon(): IconVector {
        return when {
            isMarkedForDeletion -> IconVector(Icons.Filled.Delete, "Marked for Deletion", Color.Red)
            isPosted -> IconVector(Icons.Filled.CheckCircle, "Posted", Color.Green)
            else -> IconVector(Icons.Filled.Done, "Unposted", Color.Gray)
        }
    }

    /**
     * Looks up the default locale on each call, so the same row can give a different name after
     * the locale changes. For number 42, the text has the form "date: time, 42".
     */
    fun createName(): String {
        val date = Date(date)
        val locale = Locale.getDefault()
        val dateFormat: DateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.MEDIUM, locale)
        val timeFormat: DateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.MEDIUM, locale)

        val formattedDate = dateFormat.format(date)
        val formattedTime = timeFormat.format(date)

        return "$formattedDate: $formattedTime, $number"
    }

    fun toShortName(): String = createName()

    /**
     * toString, toShortName and createName all return the same text.
     */
    override fun toString(): String = createName()

    @Composable
    override fun StatusIcon() {
        DocumentStatusIcon()
    }

    @Composable
    override fun StatusVectosIcon(): IconVector {
        return getDocumentStatusVectosIcon()
    }
}
