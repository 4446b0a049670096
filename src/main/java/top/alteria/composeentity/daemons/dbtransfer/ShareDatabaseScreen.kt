package top.alteria.composeentity.daemons.dbtransfer

import android.content.Context
import android.os.Environment
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.localization.LocalizationManager

/**
 * A field for the copy's file name and a button that hands the name to onTransfer. The button is
 * enabled only when a name is entered.
 */
@Composable
fun ShareDatabaseScreen(onTransfer: (String) -> Unit) {
    var fileName by remember { mutableStateOf("") }
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            value = fileName,
            onValueChange = { fileName = it },
            label = { Text(LocalizationManager.getTranslation("copy_filename")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Button(onClick = { onTransfer(fileName) }, enabled = fileName.isNotBlank()) {
            Text(LocalizationManager.getTranslation("send_db"))
        }
    }
}

/**
 * Copies the app's database file (GlobalContext.database) into the public Downloads folder under
 * fileName, replacing a file of that name, and says where in a Toast. Shows db_not_found when there
 * is no database file and export_error when the copy fails.
 */
fun exportRealDatabase(fileName: String, context: Context) {
    // database is lateinit: an app that never opened one has no file to copy.
    val source = runCatching { File(GlobalContext.database.path) }.getOrNull()
    if (source == null || !source.isFile) {
        Toast.makeText(context, LocalizationManager.getTranslation("db_not_found"), Toast.LENGTH_SHORT).show()
        return
    }
    val message = try {
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        val target = source.copyTo(File(downloads, fileName), overwrite = true)
        "${LocalizationManager.getTranslation("send_db")}: ${target.absolutePath}"
    } catch (e: Exception) {
        LocalizationManager.getTranslation("export_error")
    }
    Toast.makeText(context, message, Toast.LENGTH_LONG).show()
}
