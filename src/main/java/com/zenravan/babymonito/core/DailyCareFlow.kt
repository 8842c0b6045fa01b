/*
 * Maps a stream of stored preferences to the daily care notification setting, emitting one Boolean
 * per upstream snapshot.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class DailyCareFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(DailyCareFlowCollector(collector))
    }
}
