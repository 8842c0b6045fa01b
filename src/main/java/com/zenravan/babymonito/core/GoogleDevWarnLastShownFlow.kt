/*
 * Exposes the stored last-shown value as a Flow of Long, delegating each snapshot to
 * GoogleDevWarnLastShownCollector, which reports 0 when unset.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GoogleDevWarnLastShownFlow(private val source: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        source.collect(GoogleDevWarnLastShownCollector(collector))
    }
}
