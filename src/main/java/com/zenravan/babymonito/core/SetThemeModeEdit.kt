/*
 * Captures a ThemeMode and writes it as a String when run as a preferences edit.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

import com.zenravan.babymonito.ui.theme.ThemeMode

/** DataStore mutation for theme mode persistence. */
internal class SetThemeModeEdit(
    private val mode: ThemeMode,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // The enum constant's name is stored, so renaming a constant orphans values saved earlier.
        preferences[UserPreferencesRepositoryImpl.THEME_MODE_KEY] = mode.name
    }
}
