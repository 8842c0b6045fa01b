package com.zenravan.babymonito.core

import android.util.Log

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Same pattern as the other `catch {}` handlers — if the DataStore read
 * fails, emit empty preferences so the value falls back to 0.
 */
private suspend fun googleDevWarnLastShownVersionErrorHandler(
    collector: FlowCollector<Preferences>,
    e: Throwable
) {
    // Rethrow cancellation so the collecting coroutine stops, rather than emitting a fallback into
    // a flow that was cancelled.
    if (e is CancellationException) throw e
    Log.w("UserPreferencesRepo", "datastore read error (googleDevWarnLastShownVersion), defaulting to 0", e)
    // Empty preferences make every key read as absent, so the version defaults to 0.
    collector.emit(emptyPreferences())
}
