package com.zenravan.babymonito.core

import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Degrades a preferences read failure to an empty snapshot (indicator falls back to the enabled
 * default), like [themeModeReadError]. Cancellation is rethrown instead of emitting a fallback.
 */
internal suspend fun FlowCollector<Preferences>.weightOutlierReadError(e: Throwable) {
    // Checked before logging so a cancelled collection neither logs a warning nor emits; coroutine
    // cancellation throws this same exception type.
    if (e is CancellationException) throw e
    Log.w(
        "UserPreferencesRepo",
        "datastore read error (weightOutlierIndicatorEnabled), defaulting to true",
        e,
    )
    emit(emptyPreferences())
}
