/*
 * Maps each preferences snapshot to its has-asked-post-notifications flag and emits it to a
 * Boolean downstream.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

internal class PostNotificationsCollector(
    private val downstream: FlowCollector<Boolean>,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key counts as not yet asked.
        downstream.emit(value[UserPreferencesRepositoryImpl.HAS_ASKED_POST_NOTIFICATIONS_KEY] ?: false)
    }
}
