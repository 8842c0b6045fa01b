/*
 * Forwards the daily care notification setting from each preferences snapshot; an unset key reads
 * as true, which leaves the category on.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class DailyCareFlowCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferencesRepositoryImpl.NOTIFICATIONS_CATEGORY_DAILY_CARE_ENABLED_KEY] ?: true)
    }
}
