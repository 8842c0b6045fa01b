/*
 * Defines fixed ARGB color constants for the light and dark palettes, the care-active card pair
 * and the warning accent; several on-colors alias other constants instead of holding their own
 * values.
 */
package com.zenravan.babymonito.ui.theme

import androidx.compose.ui.graphics.Color

// Light palette
val LightSurfaceTop = Color(0xFFFBF5EE)
val LightSurfaceBottom = Color(0xFFF5EDE0)
val LightSurfaceVariant = Color(0xFFEFE5D8)
val LightPrimary = Color(0xFFD4827D)
val LightSecondary = Color(0xFF7FA882)
val LightTertiary = Color(0xFF7A9EBA)
val LightOnSurface = Color(0xFF3D2B1F)
val LightOnSurfaceVariant = Color(0xFF5C4636)
/**
 * Light on-colors alias LightOnSurface, so editing it also recolors content on primary, secondary,
 * tertiary and error.
 */
val LightOnPrimary = LightOnSurface
val LightOnSecondary = LightOnSurface
val LightOnTertiary = LightOnSurface
val LightOnError = LightOnSurface
val LightError = Color(0xFFC0635E)
val LightOutline = Color(0xFFB5A598)

// Dark palette
val DarkSurface = Color(0xFF1A1420)
val DarkSurfaceVariant = Color(0xFF2A2030)
val DarkPrimary = Color(0xFFE8A4A0)
val DarkSecondary = Color(0xFFA6CCAA)
val DarkTertiary = Color(0xFF9EC4DC)
val DarkOnSurface = Color(0xFFEDE0D4)
val DarkOnSurfaceVariant = Color(0xFFC9BBA9)
/**
 * Dark primary content reuses the light palette's dark text color, unlike the dark on-colors
 * below, which alias DarkSurface.
 */
val DarkOnPrimary = LightOnSurface
val DarkOnSecondary = DarkSurface
val DarkOnTertiary = DarkSurface
val DarkOnError = DarkSurface
val DarkError = Color(0xFFE89894)
val DarkOutline = Color(0xFF5C5266)

// Care-active card colors
val LightCareActiveBg = Color(0xFFB88A55)
val LightOnCareActive = Color(0xFF1F1208)
val DarkCareActiveBg = Color(0xFFD4B080)
val DarkOnCareActive = DarkSurface

// Warning / accent colors
val LightWarningAccent = Color(0xFFB3261E)
val DarkWarningAccent  = Color(0xFFFF6B5E)
