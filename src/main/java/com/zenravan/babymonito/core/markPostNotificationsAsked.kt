package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/**
 * One-shot stamp recording that the post-notifications request was made.
 */
internal suspend fun markPostNotificationsAsked(prefs: MutablePreferences) {
    // Stores true only; a failed read still reports false through the fallback handler.
    prefs[UserPreferencesRepositoryImpl.HAS_ASKED_POST_NOTIFICATIONS_KEY] = true
}
