/*
 * Persists two integer settings, the dropdown menu style and the theme mode, in a Preferences
 * DataStore taken from the context. Each save runs one edit transaction on a single key. Each
 * getter suspends for the first emission of the data flow and falls back to a default when the key
 * has never been written.
 */
package top.alteria.composeentity.daemons

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.first

class PreferencesManager(context: Context) {
    companion object {
        private val DROPDOWN_STYLE_KEY: Preferences.Key<Int> = intPreferencesKey("dropdown_menu_style")
        private val THEME_MODE_KEY: Preferences.Key<Int> = intPreferencesKey("theme_mode")
    }
    private val dataStore = context.getDataStore()
    suspend fun saveDropdownStyle(style: Int) {
        // edit applies the change as one atomic transaction and suspends until it is written.
        dataStore.edit { preferences ->
            preferences[DROPDOWN_STYLE_KEY] = style
        }
    }
    suspend fun getDropdownStyle(): Int {
        // first() takes only the current snapshot and stops collecting, so this returns once
        // instead of following later changes.
        val preferences = dataStore.data.first()
        // Returns COMMON when no style has been saved yet.
        return preferences[DROPDOWN_STYLE_KEY] ?: DropdownMenuStyles.COMMON
    }
    suspend fun saveThemeMode(mode: Int) {
        dataStore.edit { preferences ->
            preferences[THEME_MODE_KEY] = mode
        }
    }
    suspend fun getThemeMode(): Int {
        // Same single-snapshot read as getDropdownStyle, against the theme-mode key.
        val preferences = dataStore.data.first()
        // Returns SYSTEM when no theme mode has been saved yet.
        return preferences[THEME_MODE_KEY] ?: ThemeMode.SYSTEM
    }
}
