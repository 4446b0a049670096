package top.alteria.composeentity.daemons

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

// The delegate keeps one DataStore for the process, since two on one file are not allowed.
private val Context.composeEntityDataStore: DataStore<Preferences> by preferencesDataStore(name = "composeentity_preferences")

fun Context.getDataStore(): DataStore<Preferences> = composeEntityDataStore
