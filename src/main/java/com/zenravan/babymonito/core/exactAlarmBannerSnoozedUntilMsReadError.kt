package com.zenravan.babymonito.core

import android.util.Log

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Recovers a failed read of the exact-alarm-banner snooze timestamp by
 * emitting empty preferences, so it defaults to 0. `CancellationException`
 * is rethrown, not swallowed.
 */
internal suspend fun FlowCollector<Preferences>.exactAlarmBannerSnoozedUntilMsReadError(
    throwable: Throwable
) {
    // Cancellation must propagate; only genuine read failures fall back below.
    if (throwable is CancellationException) throw throwable
    Log.w("UserPreferencesRepo", "datastore read error (exactAlarmBannerSnoozedUntilMs), defaulting to 0", throwable)
    // The timestamp key is absent in an empty snapshot, so readers see their default.
    emit(emptyPreferences())
}
