package com.zenravan.babymonito.core

import android.util.Log

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Recovers a failed read of the care-reminder minutes by emitting empty
 * preferences, so the value falls back to its default.
 * `CancellationException` is rethrown, not swallowed.
 */
internal suspend fun FlowCollector<Preferences>.careReminderMinutesReadError(
    throwable: Throwable
) {
    // Rethrown so cancelling the collecting coroutine ends the flow rather than emitting defaults.
    if (throwable is CancellationException) throw throwable
    Log.w("UserPreferencesRepo", "datastore read error (careReminderMinutes), defaulting to 540", throwable)
    // Every key is absent, so readers apply their own default.
    emit(emptyPreferences())
}
