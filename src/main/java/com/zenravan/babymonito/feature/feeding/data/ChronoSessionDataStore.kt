/*
 * Gives each Context a Preferences DataStore, saved under the chrono_session file name.
 */
package com.zenravan.babymonito.feature.feeding.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

const val CHRONO_SESSION_DATASTORE_NAME = "chrono_session"

/**
 * The delegate keeps one DataStore per process; a second DataStore on the same file fails when
 * used.
 */
val Context.chronoSessionDataStore: DataStore<Preferences> by preferencesDataStore(
    name = CHRONO_SESSION_DATASTORE_NAME,
)
