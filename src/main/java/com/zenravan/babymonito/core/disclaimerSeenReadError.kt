/*
 * Handles a failed read of a Preferences flow: non-cancellation errors are logged and replaced by
 * empty preferences, so readers see defaults.
 */
package com.zenravan.babymonito.core

import android.util.Log

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Recovers a failed datastore read to defaults. `CancellationException`
 * is rethrown, not swallowed.
 */
internal suspend fun FlowCollector<Preferences>.disclaimerSeenReadError(throwable: Throwable) {
    // Rethrowing keeps coroutine cancellation propagating instead of turning it into a default
    // emission.
    if (throwable is CancellationException) {
        throw throwable
    }
    Log.w("UserPreferencesRepo", "datastore read error, falling back to defaults", throwable)
    emit(emptyPreferences())
}
