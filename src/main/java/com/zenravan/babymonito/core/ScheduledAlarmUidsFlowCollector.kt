/*
 * Forwards the stored scheduled alarm UIDs from each preferences snapshot, giving an empty set
 * rather than null when none were saved.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class ScheduledAlarmUidsFlowCollector(
    private val downstream: FlowCollector<Set<String>>
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferencesRepositoryImpl.SCHEDULED_ALARM_UIDS_KEY] ?: emptySet())
    }
}
