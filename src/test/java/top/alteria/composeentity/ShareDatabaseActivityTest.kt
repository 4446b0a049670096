/*
 * Drives ShareDatabaseActivity, which copies the file behind GlobalContext.database into the
 * public Downloads directory under a name typed into its text field. The tests check each copy's
 * contents and the toasts the activity shows. One test covers the copy and its error cases at the
 * default SDK level. The other lowers SDK_INT to 32 so that the activity asks for storage
 * permission first, and answers that request both ways. SDK_INT and the database are restored
 * after each test.
 */
package top.alteria.composeentity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Environment
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.dbtransfer.ShareDatabaseActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ShareDatabaseActivityTest {
    @get:Rule val rule = createAndroidComposeRule<ShareDatabaseActivity>()
    /**
     * A getter, so the directory is looked up again on each use.
     */
    private val downloads get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    /**
     * Saved before any test changes SDK_INT by reflection, so restore can put it back.
     */
    private val sdk = Build.VERSION.SDK_INT

    private fun openShopDb(rows: Int) {
        // A file-backed database, so the activity has a file to copy; the tests that use it start
        // with rows rows in its item table.
        GlobalContext.database = SQLiteDatabase.openOrCreateDatabase(File(rule.activity.filesDir, "shop.db"), null)
        GlobalContext.database.execSQL("CREATE TABLE item (name TEXT)")
        repeat(rows) { GlobalContext.database.execSQL("INSERT INTO item VALUES ('n$it')") }
    }

    private fun send(name: String) {
        // The field is cleared first so that a name typed by an earlier send does not remain.
        rule.onNodeWithText("Copy file name").performTextClearance()
        rule.onNodeWithText("Copy file name").performTextInput(name)
        rule.onNodeWithText("Send DB").performClick()
    }

    /**
     * Opens the copy read-only and counts its item rows; use closes it again.
     */
    private fun rowsIn(name: String) = SQLiteDatabase.openDatabase(File(downloads, name).path, null, SQLiteDatabase.OPEN_READONLY)
        .use { DatabaseUtils.queryNumEntries(it, "item") }

    @After
    fun restore() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        // Closes whichever database the test left installed, file-backed or in-memory.
        GlobalContext.database.close()
    }

    @Test
    fun copiesTheDatabaseFileIntoDownloadsUnderTheGivenName() {
        openShopDb(2)
        // The button stays disabled while the name field is empty.
        rule.onNodeWithText("Send DB").assertIsNotEnabled()
        send("a.db")
        assertEquals("Send DB: " + File(downloads, "a.db").absolutePath, ShadowToast.getTextOfLatestToast())
        GlobalContext.database.execSQL("INSERT INTO item VALUES ('n3')")
        send("b.db")
        // Each copy keeps the rows present when it was made: 2 in a.db and 3 in b.db.
        assertEquals(listOf(2L, 3L), listOf(rowsIn("a.db"), rowsIn("b.db")))
        // At the default SDK level no permission is requested before copying.
        assertNull(shadowOf(rule.activity).lastRequestedPermission)
        // A directory already holding the target name makes the copy fail with the export error
        // toast.
        File(downloads, "dir.db/x").mkdirs()
        send("dir.db")
        assertEquals("Database export error", ShadowToast.getTextOfLatestToast())
        GlobalContext.database.close()
        // An in-memory database has no file, so the activity reports it as missing and writes
        // nothing.
        GlobalContext.database = SQLiteDatabase.create(null)
        send("c.db")
        assertEquals("Database not found", ShadowToast.getTextOfLatestToast())
        assertFalse(File(downloads, "c.db").exists())
    }

    @Test
    fun upToApi32ItAsksForThePermissionFirst() {
        openShopDb(1)
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 32)
        val permission = Manifest.permission.READ_EXTERNAL_STORAGE
        // The permission is denied at the application level, so the activity must request it, and
        // the result the test delivers decides the outcome.
        shadowOf(rule.activity.application).denyPermissions(permission)
        for ((grant, toast) in listOf(PackageManager.PERMISSION_DENIED to "Permission not granted",
                PackageManager.PERMISSION_GRANTED to "Send DB: " + File(downloads, "p.db").absolutePath)) {
            send("p.db")
            // The request is started as an activity for result; the test answers it with extras in
            // the layout the activity-result permission contract reads.
            val request = shadowOf(rule.activity).nextStartedActivityForResult
            assertEquals(listOf(permission), shadowOf(rule.activity).lastRequestedPermission.requestedPermissions.toList())
            shadowOf(rule.activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(permission))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(grant)))
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            // The copy appears only when the delivered result grants the permission.
            assertEquals(grant == PackageManager.PERMISSION_GRANTED, File(downloads, "p.db").exists())
        }
    }
}
