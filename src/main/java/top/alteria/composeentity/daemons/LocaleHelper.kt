/*
 * Changes the app language by building a context whose configuration carries the given language,
 * and reads the active locale back from a context's resources.
 */
package top.alteria.composeentity.daemons

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object LocaleHelper {
    fun setLocale(context: Context, language: String): Context {
        val locale = Locale(language)
        // This also changes the JVM-wide default, so locale-sensitive formatting follows the new
        // language even outside the returned context.
        Locale.setDefault(locale)
        val config = Configuration()
        config.setLocale(locale)
        return context.createConfigurationContext(config)
    }

    fun getLocale(context: Context): Locale {
        val config = context.resources.configuration
        // Takes the first, highest-priority entry of the locale list.
        return config.locales[0]
    }
}
