/*
 * Adapts a Long collector into a Preferences collector, forwarding the snooze-until value from
 * each snapshot to downstream.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class ExactAlarmSnoozeCollector(
    private val downstream: FlowCollector<Long>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits 0L.
        downstream.emit(value[UserPreferencesRepositoryImpl.EXACT_ALARM_BANNER_SNOOZED_UNTIL_MS_KEY] ?: 0L)
    }
}
