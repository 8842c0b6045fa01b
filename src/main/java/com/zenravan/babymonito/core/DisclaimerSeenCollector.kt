package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/** Emits the stored "disclaimer seen" flag, false when unset. */
class DisclaimerSeenCollector<T>(
    private val collector: FlowCollector<Boolean>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Casts each value to Preferences, so other types throw ClassCastException. A missing key
        // emits false.
        collector.emit(value.let { it as Preferences }[UserPreferencesRepositoryImpl.DISCLAIMER_SEEN_KEY] ?: false)
    }
}
