/*
 * Holds app-wide state: the database, context, main view model and display preferences. init must
 * run before saveDropdownStyle or saveThemeMode, because both use preferencesManager, which only
 * init assigns. init blocks the calling thread while it loads the saved dropdown style and theme
 * mode. Both save methods update the in-memory value first and then persist it.
 */
package top.alteria.composeentity.daemons

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import kotlinx.coroutines.runBlocking

object GlobalContext {
    lateinit var database: SQLiteDatabase
    lateinit var context : Context
    var _isModified = false
    var mainViewModel: MainViewModel? = null
    var darkMode: Boolean = false
    var systemDarkMode: Boolean = false
    var dropdownMenyStyle: Int = DropdownMenuStyles.COMMON
    var themeMode: Int = ThemeMode.SYSTEM
        /**
         * Changes only through init or saveThemeMode.
         */
        private set
    private lateinit var preferencesManager: PreferencesManager

    /**
     * isModified, setModified and modified all read or write the same _isModified flag.
     */
    val isModified: Boolean get() = _isModified
    fun setModified(value: Boolean) { _isModified = value }
    /**
     * The setter is renamed because its default JVM name, setModified, would clash with the
     * function above.
     */
    var modified: Boolean get() = _isModified; @JvmName("assignModified") set(v) { _isModified = v }

    fun init(context: Context) {
        this.context = context
        preferencesManager = PreferencesManager(context)
        runBlocking {
            dropdownMenyStyle = preferencesManager.getDropdownStyle()
            val savedTheme = preferencesManager.getThemeMode()
            themeMode = savedTheme
            // LIGHT forces light and DARK forces dark. Any other mode copies systemDarkMode as it is
            // now, so later changes to that flag are not picked up.
            darkMode = when(savedTheme) {
                ThemeMode.LIGHT -> false
                ThemeMode.DARK -> true
                else -> systemDarkMode
            }
        }
    }

    suspend fun saveDropdownStyle(style: Int) {
        dropdownMenyStyle = style
        preferencesManager.saveDropdownStyle(style)
    }

    suspend fun saveThemeMode(mode: Int) {
        themeMode = mode
        darkMode = when(mode) {
            ThemeMode.LIGHT -> false
            ThemeMode.DARK -> true
            else -> systemDarkMode
        }
        preferencesManager.saveThemeMode(mode)
    }
}
