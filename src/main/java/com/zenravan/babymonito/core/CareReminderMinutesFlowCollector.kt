/*
 * Pulls the care reminder minutes out of each preferences snapshot and forwards them, using the
 * repository default when the key is absent.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class CareReminderMinutesFlowCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences>  {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[UserPreferencesRepositoryImpl.CARE_REMINDER_MINUTES_KEY] ?: UserPreferencesRepositoryImpl.DEFAULT_CARE_REMINDER_MINUTES)
    }
}
