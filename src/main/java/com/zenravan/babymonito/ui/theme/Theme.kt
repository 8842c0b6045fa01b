/*
 * Picks one of two fixed palettes from a ThemeMode and installs it in two layers: the Material
 * colour scheme through MaterialTheme, and the app's extra tokens through LocalBabyExtraColors.
 * Both layers always come as a matching light or dark pair. Shapes and Typography are added to the
 * MaterialTheme, and content gets onBackground as its default text colour.
 */
package com.zenravan.babymonito.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * Background and surface share one token, so screens and surfaces look alike. Colour slots not
 * named here keep the Material light defaults.
 */
private val LightColors = lightColorScheme(
    primary = LightPrimary,
    onPrimary = LightOnPrimary,
    secondary = LightSecondary,
    onSecondary = LightOnSecondary,
    tertiary = LightTertiary,
    onTertiary = LightOnTertiary,
    error = LightError,
    onError = LightOnError,
    background = LightSurfaceTop,
    onBackground = LightOnSurface,
    surface = LightSurfaceTop,
    onSurface = LightOnSurface,
    surfaceVariant = LightSurfaceBottom,
    onSurfaceVariant = LightOnSurfaceVariant,
    surfaceContainer = LightSurfaceVariant,
    outline = LightOutline,
)

/**
 * In the dark scheme, surfaceVariant and surfaceContainer share one token, whereas the light
 * scheme gives them separate tokens.
 */
private val DarkColors = darkColorScheme(
    primary = DarkPrimary,
    onPrimary = DarkOnPrimary,
    secondary = DarkSecondary,
    onSecondary = DarkOnSecondary,
    tertiary = DarkTertiary,
    onTertiary = DarkOnTertiary,
    error = DarkError,
    onError = DarkOnError,
    background = DarkSurface,
    onBackground = DarkOnSurface,
    surface = DarkSurface,
    onSurface = DarkOnSurface,
    surfaceVariant = DarkSurfaceVariant,
    onSurfaceVariant = DarkOnSurfaceVariant,
    surfaceContainer = DarkSurfaceVariant,
    outline = DarkOutline,
)

val LightBabyExtraColors = BabyExtraColors(
    careActiveBg = LightCareActiveBg,
    onCareActive = LightOnCareActive,
    warningAccent = LightWarningAccent,
)

val DarkBabyExtraColors = BabyExtraColors(
    careActiveBg = DarkCareActiveBg,
    onCareActive = DarkOnCareActive,
    warningAccent = DarkWarningAccent,
)

/** The palette tokens outside Material 3; read through [BabyTheme.extraColors]. */
val LocalBabyExtraColors = staticCompositionLocalOf { LightBabyExtraColors }

/** The app theme: [ThemeMode.SYSTEM] follows the system's dark setting. */
@Composable
fun BabyMonitoTheme(
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    content: @Composable () -> Unit,
) {
    // SYSTEM reads the system dark setting during composition, so a change to that setting
    // recomposes the theme; LIGHT and DARK ignore it.
    val dark = when (themeMode) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK -> true
    }
    // The extra colours are provided outside MaterialTheme, and both layers switch together on the
    // same dark flag.
    CompositionLocalProvider(
        LocalBabyExtraColors provides if (dark) DarkBabyExtraColors else LightBabyExtraColors,
    ) {
        MaterialTheme(
            colorScheme = if (dark) DarkColors else LightColors,
            shapes = Shapes,
            typography = Typography,
        ) {
            // Text drawn straight on the background, with no Surface between, takes its colour.
            CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground, content = content)
        }
    }
}
