/*
 * Projects each preferences snapshot onto the protocols purge migration done flag, emitting false
 * until the key is written; every collect starts its own subscription to source.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Protocols purge migration flow wrapper.
 */
class ProtocolsPurgeMigrationFlow(private val source: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(ProtocolsPurgeMigrationCollector(collector))
    }
}
