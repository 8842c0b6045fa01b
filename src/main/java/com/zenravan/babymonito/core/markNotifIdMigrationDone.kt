/*
 * Sets NOTIF_ID_MIGRATION_V7_1_DONE_KEY to true in the given preferences; repeated calls leave it
 * true.
 */
package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

private suspend fun markNotifIdMigrationDone(prefs: MutablePreferences) {
    prefs[UserPreferencesRepositoryImpl.NOTIF_ID_MIGRATION_V7_1_DONE_KEY] = true
}
