package top.alteria.composeentity.daemons

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

object GlobalColors {
    /**
     * Compose state, so composables reading currentPalette recompose when it is reassigned.
     */
    var currentPalette by mutableStateOf(getDefaultLightPalette())

    /**
     * Editing these does not change currentPalette until setDarkTheme, setLightTheme or
     * initPalette runs.
     */
    var darkPalette: ColorPalette = getDefaultDarkPalette()
    var lightPalette: ColorPalette = getDefaultLightPalette()
    // Set default light theme
    fun setDefaultLightTheme() {
        currentPalette = getDefaultLightPalette()
    }

    // Set default dark theme
    fun setDefaultDarkTheme() {
        currentPalette = getDefaultDarkPalette()
    }

    // Customize the palette dynamically
    fun customizePalette(customPalette: ColorPalette) {
        currentPalette = customPalette
    }

    // Switch to the configured dark palette
    fun setDarkTheme() {
        currentPalette = darkPalette
    }

    fun setLightTheme() {
        currentPalette = lightPalette
    }

    // Pick the palette matching the system theme
    @Composable
    fun initPalette() {
        // Composable because isSystemInDarkTheme can only be read during composition.
        val isDarkTheme = isSystemInDarkTheme()
        if (isDarkTheme) {
            setDarkTheme()
        } else {
            setLightTheme()
        }
    }
}
