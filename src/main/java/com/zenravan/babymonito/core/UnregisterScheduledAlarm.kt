package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/** Removes a scheduled alarm's UID from the persisted set. */
internal fun MutablePreferences.unregisterScheduledAlarmUid(uid: String) {
    val current = this[UserPreferencesRepositoryImpl.SCHEDULED_ALARM_UIDS_KEY] ?: emptySet()
    // Removing an absent UID leaves the set unchanged, but still writes the key.
    this[UserPreferencesRepositoryImpl.SCHEDULED_ALARM_UIDS_KEY] = current - uid
}
