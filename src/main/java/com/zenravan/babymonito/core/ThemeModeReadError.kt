package com.zenravan.babymonito.core

import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

/**
 * Degrades a preferences read failure to an empty snapshot (theme falls back to SYSTEM).
 * Cancellation is rethrown instead of emitting a fallback.
 */
internal suspend fun FlowCollector<Preferences>.themeModeReadError(e: Throwable) {
    if (e is CancellationException) throw e
    Log.w("UserPreferencesRepo", "datastore read error (themeMode), falling back to SYSTEM", e)
    // An empty snapshot makes every key read as missing, so each downstream mapper falls back to
    // its default value.
    emit(emptyPreferences())
}
