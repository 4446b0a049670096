package top.alteria.composeentity.documents.base

import androidx.compose.foundation.layout.Row
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import top.alteria.composeentity.daemons.localization.LocalizationManager

/**
 * Icon buttons of a document form: post, postpone, save, then mark or unmark for deletion (by the
 * document's flag) and copy, the last two only for a stored document. Each icon's content
 * description is the localized action name.
 */
@Composable
fun DocumentIconButtonsSetRender(
    document: CommonDocumentEntity,
    isNew: Boolean,
    onPost: () -> Unit,
    onPostpone: () -> Unit,
    onSave: () -> Unit,
    onMarkForDeletion: () -> Unit,
    onUnmarkForDeletion: () -> Unit,
    onCopy: () -> Unit
) {
    Row {
        IconButton(onClick = onPost) { Icon(Icons.Filled.CheckCircle, LocalizationManager.getTranslation("post")) }
        IconButton(onClick = onPostpone) { Icon(Icons.Filled.Clear, LocalizationManager.getTranslation("postpone")) }
        IconButton(onClick = onSave) { Icon(Icons.Filled.Check, LocalizationManager.getTranslation("save")) }
        if (!isNew) {
            if (document.isMarkedForDeletion) {
                IconButton(onClick = onUnmarkForDeletion) { Icon(Icons.Filled.Refresh, LocalizationManager.getTranslation("unmarkForDeletion")) }
            } else {
                IconButton(onClick = onMarkForDeletion) { Icon(Icons.Filled.Delete, LocalizationManager.getTranslation("markForDeletion")) }
            }
            IconButton(onClick = onCopy) { Icon(Icons.Filled.Add, LocalizationManager.getTranslation("copy")) }
        }
    }
}
