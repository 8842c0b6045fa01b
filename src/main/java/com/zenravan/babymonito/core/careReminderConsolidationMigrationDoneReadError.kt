package com.zenravan.babymonito.core

import android.util.Log

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/**
 * Recovers a failed read of the consolidation-migration guard by emitting
 * empty preferences, so the flag defaults to `false`. `CancellationException`
 * is rethrown, not swallowed.
 */
internal suspend fun FlowCollector<Preferences>.careReminderConsolidationMigrationDoneReadError(
    throwable: Throwable
) {
    // Cancellation must propagate to the collector's scope instead of being logged and turned into
    // an emit.
    if (throwable is CancellationException) throw throwable
    Log.w("UserPreferencesRepo", "datastore read error (careReminderConsolidationMigrationDone), defaulting to false", throwable)
    // Every key is absent, so the guard reads as unset.
    emit(emptyPreferences())
}
