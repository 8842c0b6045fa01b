package com.zenravan.babymonito.core

import android.util.Log

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Recovers a failed read of the daily-uid migration guard by emitting empty
 * preferences, so the flag defaults to `false`. `CancellationException`
 * is rethrown, not swallowed.
 */
internal suspend fun FlowCollector<Preferences>.dailyUidMigrationDoneReadError(
    throwable: Throwable
) {
    // Cancellation is not a read failure; rethrowing lets the collecting coroutine stop normally.
    if (throwable is CancellationException) throw throwable
    Log.w("UserPreferencesRepo", "datastore read error (dailyUidMigrationDone), defaulting to false", throwable)
    // With no keys present, the guard reads as not done.
    emit(emptyPreferences())
}
