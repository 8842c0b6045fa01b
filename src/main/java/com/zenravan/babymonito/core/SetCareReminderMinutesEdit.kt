/*
 * Captures a minute count and writes it, clamped, when run as a preferences edit.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore mutation for saving daily care reminder time. */
internal class SetCareReminderMinutesEdit(
    private val minutes: Int,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Clamps to a minute of the day, so 1500 is stored as 1439 and -5 as 0.
        preferences[UserPreferencesRepositoryImpl.CARE_REMINDER_MINUTES_KEY] = minutes.coerceIn(0, 24 * 60 - 1)
    }
}
