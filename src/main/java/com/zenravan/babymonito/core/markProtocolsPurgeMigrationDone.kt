package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.MutablePreferences

/**
 * Stamps the flag recording that the protocols purge migration has run.
 */
private suspend fun markProtocolsPurgeMigrationDone(prefs: MutablePreferences) {
    // Writes true only; this function never clears the purge flag.
    prefs[UserPreferencesRepositoryImpl.PROTOCOLS_PURGE_MIGRATION_DONE_KEY] = true
}
