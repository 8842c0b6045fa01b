/*
 * Maps a stream of stored preferences to the weight outlier filter setting, emitting one Boolean
 * per upstream snapshot.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class WeightOutlierFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(WeightOutlierFlowCollector(collector))
    }
}
