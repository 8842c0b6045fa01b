package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Daily UID migration collector; emits the done flag, defaulting to false.
 */
class DailyUidMigrationCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Fails with ClassCastException on any value that is not Preferences.
        val p = value as Preferences
        val done = p[UserPreferencesRepositoryImpl.DAILY_UID_MIGRATION_V7_1_DONE_KEY] ?: false
        // Read fresh from each snapshot; nothing is cached between emissions.
        collector.emit(done)
    }
}
