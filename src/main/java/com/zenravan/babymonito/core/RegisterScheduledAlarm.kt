/*
 * Records an armed alarm UID in the scheduled-alarm set within a mutable preferences edit.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Add an armed alarm UID to `scheduled_alarm_uids`.
 */
internal fun MutablePreferences.registerScheduledAlarm(uid: String) {
    val existing = this[UserPreferencesRepositoryImpl.SCHEDULED_ALARM_UIDS_KEY] ?: emptySet()
    // Set addition leaves the set unchanged when the UID is already present.
    this[UserPreferencesRepositoryImpl.SCHEDULED_ALARM_UIDS_KEY] = existing + uid
}
