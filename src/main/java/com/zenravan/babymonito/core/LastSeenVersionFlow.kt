/*
 * Turns an upstream of preferences snapshots into a Flow<Long> of the last-seen version, one value
 * per snapshot, via LastSeenVersionCollector.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class LastSeenVersionFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LastSeenVersionCollector(collector))
    }
}
