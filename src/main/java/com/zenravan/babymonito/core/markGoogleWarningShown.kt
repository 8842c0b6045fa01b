package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stamps the version code and the time at which the Google developer
 * warning was last shown.
 */
internal suspend fun markGoogleWarningShown(prefs: MutablePreferences, versionCode: Int, nowMs: Long) {
    // Both keys go into the same MutablePreferences, so one edit commits them together.
    prefs[UserPreferencesRepositoryImpl.GOOGLE_DEV_WARN_LAST_SHOWN_VERSION_KEY] = versionCode
    prefs[UserPreferencesRepositoryImpl.GOOGLE_DEV_WARN_LAST_SHOWN_MS_KEY] = nowMs
}
