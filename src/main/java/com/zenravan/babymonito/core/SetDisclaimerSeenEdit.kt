package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore mutation for "user has seen the disclaimer" flag. */
internal class SetDisclaimerSeenEdit(
    private val seen: Boolean,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // An explicit false is stored, which readers treat the same as an unset flag.
        preferences[UserPreferencesRepositoryImpl.DISCLAIMER_SEEN_KEY] = seen
    }
}
