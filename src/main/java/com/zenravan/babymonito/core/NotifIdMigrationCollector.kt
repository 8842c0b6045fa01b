package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Notification ID migration collector; emits the done flag, defaulting to false.
 */
class NotifIdMigrationCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The cast is checked at runtime; a non-Preferences value throws.
        val p = value as Preferences
        val done = p[UserPreferencesRepositoryImpl.NOTIF_ID_MIGRATION_V7_1_DONE_KEY] ?: false
        // Forwards every snapshot's flag, so the same value may repeat.
        collector.emit(done)
    }
}
