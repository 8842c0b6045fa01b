/*
 * Reads the stored theme name from each preferences snapshot and forwards the matching ThemeMode,
 * or SYSTEM when nothing is stored.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import com.zenravan.babymonito.ui.theme.ThemeMode
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeFlowCollector(
    private val downstream: FlowCollector<ThemeMode>,
    private val repository: UserPreferencesRepositoryImpl
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(
                        value[UserPreferencesRepositoryImpl.THEME_MODE_KEY]?.let {
                            // A name that matches no ThemeMode makes valueOf throw; runCatching
                            // turns that into null, so SYSTEM is used.
                            runCatching { ThemeMode.valueOf(it) }.getOrNull()
                        } ?: ThemeMode.SYSTEM
        )
    }
}
