package com.zenravan.babymonito.core

import android.util.Log

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * If the DataStore read fails, emit empty preferences so the
 * "post notifications asked" flag falls back to false.
 */
private suspend fun hasAskedPostNotificationsErrorHandler(
    collector: FlowCollector<Preferences>,
    e: Throwable
) {
    // Rethrow cancellation so the coroutine stops; only real read failures fall through to the
    // fallback.
    if (e is CancellationException) throw e
    Log.w("UserPreferencesRepo", "datastore read error (hasAskedPostNotifications), defaulting to false", e)
    // With no keys present, the asked flag reads as false.
    collector.emit(emptyPreferences())
}
