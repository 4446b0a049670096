package top.alteria.composeentity.daemons

/**
 * The default palettes declared in InitializationComposeEntity.kt. These live in another file
 * because there the JVM getters of those vars already carry these names.
 */
fun getDefaultLightPalette(): ColorPalette = DefaultLightPalette

fun getDefaultDarkPalette(): ColorPalette = DefaultDarkPalette
