package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Sets the care-reminder minutes, coerced to 0..1439, and stamps the
 * consolidation-migration guard flag in a single DataStore write.
 */
internal fun MutablePreferences.applyCareReminderConsolidationMigration(
    reminderMinutes: Int
) {
    // 1439 is 24 * 60 - 1, so 1500 stores as 1439 and -5 as 0.
    this[UserPreferencesRepositoryImpl.CARE_REMINDER_MINUTES_KEY] = reminderMinutes.coerceIn(
        0,
        1439
    )
    this[UserPreferencesRepositoryImpl.CARE_REMINDER_CONSOLIDATION_MIGRATION_DONE_KEY] = true
}
