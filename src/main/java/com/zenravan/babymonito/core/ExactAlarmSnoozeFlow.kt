/*
 * Exposes the snooze value as its own Flow<Long> by collecting upstream through an
 * ExactAlarmSnoozeCollector, so nothing runs until collected.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class ExactAlarmSnoozeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(ExactAlarmSnoozeCollector(collector))
    }
}
