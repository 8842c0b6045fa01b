/*
 * Stores an empty set under the scheduled-alarm UID key rather than removing the key.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Clears the scheduled-alarm UID set.
 */
internal fun MutablePreferences.clearScheduledAlarmUids() {
    this[UserPreferencesRepositoryImpl.SCHEDULED_ALARM_UIDS_KEY] = emptySet()
}
