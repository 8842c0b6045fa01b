/*
 * Maps each stored preferences snapshot to the daily UID migration done flag, with false for an
 * absent key.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Daily UID migration flow wrapper.
 */
class DailyUidMigrationFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // A new subscription to source starts on every collect.
        source.collect(DailyUidMigrationCollector(collector))
    }
}
