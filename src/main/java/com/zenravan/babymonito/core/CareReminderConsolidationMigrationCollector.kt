package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Care Reminder consolidation migration collector; emits the done flag, defaulting to false.
 */
class CareReminderConsolidationMigrationCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // A non-Preferences value throws ClassCastException before the key lookup.
        val p = value as Preferences
        val done = p[UserPreferencesRepositoryImpl.CARE_REMINDER_CONSOLIDATION_MIGRATION_DONE_KEY] ?: false
        // No deduplication; emit suspends until the downstream collector has handled the value.
        collector.emit(done)
    }
}
