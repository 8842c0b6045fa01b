package com.zenravan.babymonito.core

import android.util.Log

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Same `catch {}` fallback pattern — on a read error, emit empty
 * preferences so the last-seen version code defaults to 0.
 */
private suspend fun lastSeenVersionCodeErrorHandler(
    collector: FlowCollector<Preferences>,
    e: Throwable
) {
    // Cancellation must propagate; catching it here would keep a cancelled collector emitting.
    if (e is CancellationException) throw e
    Log.w("UserPreferencesRepo", "datastore read error (lastSeenVersionCode), defaulting to 0", e)
    // Empty preferences leave the key absent, so the version code reads as 0.
    collector.emit(emptyPreferences())
}
