package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Forwards the last-seen versionCode, defaulting to `0L` when the key is missing.
 */
internal class LastSeenVersionCollector(
    private val downstream: FlowCollector<Long>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Every snapshot is forwarded, so unrelated preference changes re-emit the same version.
        downstream.emit(value[UserPreferencesRepositoryImpl.LAST_SEEN_VERSION_CODE_KEY] ?: 0L)
    }
}
