/*
 * Robolectric tests of the library's start-up state. They cover theme mode and dropdown style
 * saved and re-read by GlobalContext.init, and translation lookup across custom, built-in and
 * default languages. They also check palette choice from the system theme and the darkMode flag,
 * and the reported version. The tests change global singletons and saved settings, so each
 * restores them in a finally block.
 */
package top.alteria.composeentity

import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import top.alteria.composeentity.daemons.ComposeEntity
import top.alteria.composeentity.daemons.DefaultDarkPalette
import top.alteria.composeentity.daemons.DefaultLightPalette
import top.alteria.composeentity.daemons.DropdownMenuStyles
import top.alteria.composeentity.daemons.GlobalColors
import top.alteria.composeentity.daemons.GlobalContext
import top.alteria.composeentity.daemons.InitComposeEntityColors
import top.alteria.composeentity.daemons.LocaleHelper
import top.alteria.composeentity.daemons.ThemeMode
import top.alteria.composeentity.daemons.localization.DefaultLocalization
import top.alteria.composeentity.daemons.localization.LocalizationManager
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppSetupTest {
    @get:Rule val rule = createComposeRule()

    /**
     * Read together so that one assertEquals checks all three settings, in the order theme mode,
     * dropdown style, dark mode.
     */
    private fun state() = listOf(GlobalContext.themeMode, GlobalContext.dropdownMenyStyle, GlobalContext.darkMode)

    @Test
    fun savedThemeModeAndDropdownStyleAreReadBackByTheNextInit() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<MyApplication>()
        try {
            GlobalContext.saveThemeMode(ThemeMode.DARK)
            GlobalContext.saveDropdownStyle(DropdownMenuStyles.TILES)
            // Overwriting the in-memory style after saving TILES shows that init reloads the saved
            // value rather than keeping the field.
            GlobalContext.dropdownMenyStyle = DropdownMenuStyles.COMMON
            GlobalContext.init(app)
            assertEquals(listOf(ThemeMode.DARK, DropdownMenuStyles.TILES, true), state())
            // With the system reported dark, LIGHT still yields darkMode false, and a raw style
            // value 3 is saved and read back unchanged.
            GlobalContext.systemDarkMode = true
            GlobalContext.saveThemeMode(ThemeMode.LIGHT)
            GlobalContext.saveDropdownStyle(3)
            GlobalContext.init(app)
            assertEquals(listOf(ThemeMode.LIGHT, 3, false), state())
            // The unnamed mode value 7 is kept as saved, and darkMode then comes out true,
            // matching systemDarkMode.
            GlobalContext.saveThemeMode(7)
            GlobalContext.init(app)
            assertEquals(listOf(7, 3, true), state())
        } finally {
            // Saved settings outlive the test, so they are reset here to the values the other
            // tests start from.
            GlobalContext.systemDarkMode = false
            GlobalContext.saveThemeMode(ThemeMode.SYSTEM)
            GlobalContext.saveDropdownStyle(DropdownMenuStyles.COMMON)
        }
    }

    @Test
    fun translationsFallBackFromCustomToBuiltInToDefaultLanguageToKeyAndLocaleHelperSetsTheLanguage() {
        val tr = LocalizationManager::getTranslation
        val saved = Locale.getDefault()
        assertEquals("Зберегти", tr("save", "uk"))
        LocalizationManager.addLocalization("xq", mapOf("save" to "Sv", "yes" to "Y"))
        // updateLocalization merges into the added map: save keeps "Sv", yes becomes "Yq" and no
        // is added.
        LocalizationManager.updateLocalization("xq", mapOf("yes" to "Yq", "no" to "Nq"))
        // delete has no xq entry and falls back to the default language, English here, and an
        // unknown key comes back as the key itself.
        assertEquals(listOf("Sv", "Yq", "Nq", "Delete", "nokey"), listOf("save", "yes", "no", "delete", "nokey").map { tr(it, "xq") })
        try {
            // Updating a built-in language merges with its built-in map, so delete still gives the
            // built-in Hindi text.
            LocalizationManager.updateLocalization("hi", mapOf("save" to "Hs"))
            assertEquals(listOf("Hs", DefaultLocalization.hindi["delete"]), listOf(tr("save", "hi"), tr("delete", "hi")))
            LocalizationManager.setDefaultLanguage("es")
            // After es is set as the default, the call with unknown zz still leaves delete
            // resolving to Spanish for both xq and zz.
            LocalizationManager.setDefaultLanguage("zz")
            assertEquals(listOf("Eliminar", "Eliminar"), listOf(tr("delete", "xq"), tr("delete", "zz")))
            val app = ApplicationProvider.getApplicationContext<MyApplication>()
            // getLocale of the context that setLocale returns carries the requested language for
            // both uk and es.
            assertEquals(listOf("uk", "es"), listOf("uk", "es").map { LocaleHelper.getLocale(LocaleHelper.setLocale(app, it)).language })
        } finally {
            // Puts the built-in Hindi map back and resets the default language and JVM locale for
            // later tests.
            LocalizationManager.addLocalization("hi", DefaultLocalization.hindi)
            LocalizationManager.setDefaultLanguage("en")
            Locale.setDefault(saved)
        }
    }

    @Test
    @Config(qualifiers = "night")
    fun paletteFollowsTheSystemThemeAndTheDarkModeFlag() {
        // key(step) disposes the old content whenever step changes, so each step composes from
        // scratch.
        var step by mutableIntStateOf(0)
        // darkPalette starts as the light palette, so the dark palette can only appear later
        // through setDefaultDarkTheme.
        GlobalColors.darkPalette = DefaultLightPalette
        GlobalColors.setDefaultDarkTheme()
        try {
            // Step 0 composes initPalette, and the later steps compose InitComposeEntityColors.
            rule.setContent { key(step) { if (step == 0) GlobalColors.initPalette() else InitComposeEntityColors() } }
            rule.waitForIdle()
            // Under the night configuration, initPalette still leaves the light palette current.
            assertSame(DefaultLightPalette, GlobalColors.currentPalette)
            // darkMode is set before step changes, so the recomposed content sees the new flag.
            GlobalContext.darkMode = true
            step = 1
            rule.waitForIdle()
            assertSame(DefaultDarkPalette, GlobalColors.currentPalette)
            GlobalContext.darkMode = false
            step = 2
            rule.waitForIdle()
            assertSame(DefaultLightPalette, GlobalColors.currentPalette)
        } finally {
            // Restores the default palettes and flag shared with the other tests.
            GlobalColors.darkPalette = DefaultDarkPalette
            GlobalColors.setDefaultLightTheme()
            GlobalContext.darkMode = false
        }
    }

    @Test
    fun versionIsTheBuildsVersion() {
        // The version reported at run time is the build's CE_VERSION field.
        assertEquals(BuildConfig.CE_VERSION, ComposeEntity.version())
    }
}
