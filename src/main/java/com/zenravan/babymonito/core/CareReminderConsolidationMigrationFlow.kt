/*
 * Turns a stream of stored preferences into a stream of the consolidation migration's done flag,
 * which is false while the key is unset.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Care Reminder consolidation migration flow wrapper.
 */
class CareReminderConsolidationMigrationFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each call to collect opens its own subscription to source.
        source.collect(CareReminderConsolidationMigrationCollector(collector))
    }
}
