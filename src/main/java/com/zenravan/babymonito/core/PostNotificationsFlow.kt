/*
 * Exposes the has-asked flag as a Flow<Boolean>; each collect call collects upstream through a new
 * PostNotificationsCollector.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class PostNotificationsFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PostNotificationsCollector(collector))
    }
}
