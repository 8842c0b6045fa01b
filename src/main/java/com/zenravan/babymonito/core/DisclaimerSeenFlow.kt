package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/** Maps the preferences flow to the "disclaimer seen" flag. */
class DisclaimerSeenFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each upstream emission is mapped and forwarded, and collection ends only when upstream
        // completes.
        upstream.collect(DisclaimerSeenCollector<Preferences>(collector))
    }
}
