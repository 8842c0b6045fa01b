/*
 * Declares the user-preferences DataStore on Context and attaches one migration that deletes two
 * obsolete keys. Before the first read, DataStore asks shouldMigrate; when either key is present,
 * migrate rewrites the stored preferences without them.
 */
package com.zenravan.babymonito.core

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

/**
 * Préférences utilisateur UI stockées dans un DataStore Preferences.
 */

const val USER_PREFERENCES_DATASTORE_NAME = "user_preferences"

/**
 * Migration DataStore supprimant les 2 clés orphelines
 * (`notifications_category_medication_enabled` + `medication_disclaimer_seen_at_ms`).
 * `shouldMigrate` court-circuite si aucune de ces clés n'existe — no-op ensuite.
 */
val medicationOrphanKeysMigration: DataMigration<Preferences> = object : androidx.datastore.core.DataMigration<androidx.datastore.preferences.core.Preferences> {
    private val KEY_NOTIF_CATEGORY_MEDICATION_ENABLED =
        booleanPreferencesKey("notifications_category_medication_enabled")
    private val KEY_MEDICATION_DISCLAIMER_SEEN_AT_MS =
        longPreferencesKey("medication_disclaimer_seen_at_ms")

    override suspend fun shouldMigrate(currentData: androidx.datastore.preferences.core.Preferences): Boolean =
        currentData.contains(KEY_NOTIF_CATEGORY_MEDICATION_ENABLED) ||
            currentData.contains(KEY_MEDICATION_DISCLAIMER_SEEN_AT_MS)

    override suspend fun migrate(currentData: androidx.datastore.preferences.core.Preferences): androidx.datastore.preferences.core.Preferences {
        // The removals are made on a mutable copy and returned as a new Preferences, so
        // currentData itself is left unchanged. Removing a key that is absent does nothing, so a
        // store holding only one of the two keys is handled too.
        val mutable = currentData.toMutablePreferences()
        mutable.remove(KEY_NOTIF_CATEGORY_MEDICATION_ENABLED)
        mutable.remove(KEY_MEDICATION_DISCLAIMER_SEEN_AT_MS)
        return mutable.toPreferences()
    }

    // There is nothing to clean up afterwards, because the migration only edits data inside this
    // same store rather than moving it from another source.
    override suspend fun cleanUp() = Unit
}

/**
 * DataStore des préférences utilisateur, avec la migration des clés orphelines.
 */
val Context.userPreferencesDataStore: DataStore<Preferences>
        by preferencesDataStore(
            name = USER_PREFERENCES_DATASTORE_NAME,
            produceMigrations = { listOf(medicationOrphanKeysMigration) },
        )
