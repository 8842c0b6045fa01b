/*
 * Captures a Long and writes it under the banner snooze key when invoked.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore mutation for snoozing the exact-alarm banner. */
internal class SnoozeExactAlarmBannerEdit(
    private val untilMs: Long,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Stored with no range check, and each later snooze replaces the earlier value.
        preferences[UserPreferencesRepositoryImpl.EXACT_ALARM_BANNER_SNOOZED_UNTIL_MS_KEY] = untilMs
    }
}
