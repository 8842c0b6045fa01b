package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore mutation for the daily care notification category toggle. */
internal class SetNotificationsCategoryDailyCareEnabledEdit(
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // Stored without validation, replacing any earlier value of the daily care category
        // toggle.
        preferences[UserPreferencesRepositoryImpl.NOTIFICATIONS_CATEGORY_DAILY_CARE_ENABLED_KEY] = enabled
    }
}
