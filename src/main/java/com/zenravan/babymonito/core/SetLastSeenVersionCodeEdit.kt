package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/** DataStore mutation for persisting the last seen app version code. */
internal class SetLastSeenVersionCodeEdit(
    private val code: Long,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // The code is stored as given, with no range check, and replaces any earlier value.
        preferences[UserPreferencesRepositoryImpl.LAST_SEEN_VERSION_CODE_KEY] = code
    }
}
