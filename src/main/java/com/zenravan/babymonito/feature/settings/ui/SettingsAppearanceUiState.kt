/*
 * Holds the selected theme mode, which starts as ThemeMode.SYSTEM.
 */
package com.zenravan.babymonito.feature.settings.ui

import com.zenravan.babymonito.ui.theme.ThemeMode

data class SettingsAppearanceUiState(
    val currentThemeMode: ThemeMode = ThemeMode.SYSTEM,
)
