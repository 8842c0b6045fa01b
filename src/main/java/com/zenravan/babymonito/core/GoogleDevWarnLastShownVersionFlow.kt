package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Flow.map] trampoline over a [Preferences] flow that projects to an Int value.
 */
class GoogleDevWarnLastShownVersionFlow(private val source: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each collect starts a new subscription to source; every value passes through
        // GoogleDevWarnLastShownVersionCollector (the stored warning version, 0 when unset).
        source.collect(GoogleDevWarnLastShownVersionCollector(collector))
    }
}
