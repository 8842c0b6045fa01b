/*
 * Maps a stream of stored preferences to care reminder minutes, emitting one Int for every
 * preferences snapshot the upstream emits.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class CareReminderMinutesFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(CareReminderMinutesFlowCollector(collector))
    }
}
