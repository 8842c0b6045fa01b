/*
 * Adapts a FlowCollector<Int> to collect a Preferences flow, turning each snapshot into one Int
 * emission.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

/** Emits the stored last shown warning version, 0 when unset. */
class GoogleDevWarnLastShownVersionCollector<T>(
    private val collector: FlowCollector<Int>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Any value that is not Preferences throws ClassCastException here.
        collector.emit(value.let { it as Preferences }[UserPreferencesRepositoryImpl.GOOGLE_DEV_WARN_LAST_SHOWN_VERSION_KEY] ?: 0)
    }
}
