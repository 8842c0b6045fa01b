/*
 * Maps a stream of stored preferences to the chosen theme mode, emitting one ThemeMode per
 * upstream snapshot and passing the repository to each collector it creates.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import com.zenravan.babymonito.ui.theme.ThemeMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ThemeModeFlow(
    private val upstream: Flow<Preferences>,
    private val repository: UserPreferencesRepositoryImpl
) : Flow<ThemeMode> {
    override suspend fun collect(collector: FlowCollector<ThemeMode>) {
        upstream.collect(ThemeModeFlowCollector(collector, repository))
    }
}
