/*
 * Shows a Compose screen whose transfer callback calls checkPermissionAndExport, which passes the
 * chosen file name to exportRealDatabase. On API levels up to S_V2 it first ensures
 * READ_EXTERNAL_STORAGE is granted, and on newer levels it exports directly. A permission result
 * arrives later in the launcher callback, so the name is kept in fileNameDB for that callback to
 * read back. A denial shows a localized toast and nothing is exported.
 */
package top.alteria.composeentity.daemons.dbtransfer

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import top.alteria.composeentity.daemons.localization.LocalizationManager

class ShareDatabaseActivity : ComponentActivity() {
    private lateinit var context: Context
    var fileNameDB: String = ""

    // 1. Оголошуємо лаунчер (поза onCreate, але всередині класу)
    private val requestPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // Дозвіл дано - викликаємо функцію збереження
            exportRealDatabase(fileNameDB, context)
        } else {
            // Дозвіл відмовлено - покажемо попередження
            Toast.makeText(
                this,
                LocalizationManager.getTranslation("permission_denied"),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The launcher callback and every export call read this lateinit field, so it must be set
        // before any callback can fire; reading it earlier would throw.
        context = this

        setContent {
            MaterialTheme {
                ShareDatabaseScreen(
                    onTransfer = { fileName ->
                        // Викликаємо перевірку, а не самий метод експорту
                        checkPermissionAndExport(fileName)
                    }
                )
            }
        }
    }

    // 2. Функція перевірки (всередині класу)
    fun checkPermissionAndExport(fileName: String) {
        // This is stored before any launch so that the asynchronous permission result exports the
        // same name the user picked.
        fileNameDB = fileName
        // S_V2 is API 32, so a device on API 33 or higher never sees the permission request.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            val permission = Manifest.permission.READ_EXTERNAL_STORAGE

            when {
                // Дозвіл вже є
                ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED -> {
                    exportRealDatabase(fileName, context)
                }
                // Потрібно пояснити (якщо юзер раніше відмовив)
                ActivityCompat.shouldShowRequestPermissionRationale(this, permission) -> {
                    Toast.makeText(
                        this,
                        LocalizationManager.getTranslation("permission_required_to_save"),
                        Toast.LENGTH_LONG
                    ).show()
                    requestPermissionLauncher.launch(permission)
                }
                // Запитуємо вперше
                else -> {
                    requestPermissionLauncher.launch(permission)
                }
            }
        }
        else {
            exportRealDatabase(fileName, context)
        }

    }
}
