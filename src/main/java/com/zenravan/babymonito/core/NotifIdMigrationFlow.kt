/*
 * Projects a preferences stream onto the notification ID migration done flag; each collect
 * subscribes to source anew and emits false until the key is stored.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Notification ID migration flow wrapper.
 */
class NotifIdMigrationFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(NotifIdMigrationCollector(collector))
    }
}
