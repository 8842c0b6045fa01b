package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Protocols purge migration collector; emits the done flag, defaulting to false.
 */
class ProtocolsPurgeMigrationCollector<T>(private val collector: FlowCollector<Boolean>) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // The generic T is enforced only by this cast; other types throw.
        val p = value as Preferences
        // Only an explicit true write reads as done.
        val done = p[UserPreferencesRepositoryImpl.PROTOCOLS_PURGE_MIGRATION_DONE_KEY] ?: false
        collector.emit(done)
    }
}
