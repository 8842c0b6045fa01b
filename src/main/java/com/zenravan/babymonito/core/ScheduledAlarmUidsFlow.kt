/*
 * Maps a stream of stored preferences to the set of scheduled alarm UIDs, emitting one set per
 * upstream snapshot.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ScheduledAlarmUidsFlow(
    private val upstream: Flow<Preferences>
) : Flow<Set<String>> {
    override suspend fun collect(collector: FlowCollector<Set<String>>) {
        upstream.collect(ScheduledAlarmUidsFlowCollector(collector))
    }
}
