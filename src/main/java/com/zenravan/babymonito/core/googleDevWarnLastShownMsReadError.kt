/*
 * Turns a failed read of the last-shown timestamp into a logged empty-preferences emission,
 * rethrowing cancellation unchanged.
 */
package com.zenravan.babymonito.core

import android.util.Log

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.util.concurrent.CancellationException

import kotlinx.coroutines.flow.FlowCollector

/** Recovers a failed read to defaults. CancellationException rethrown. */
internal suspend fun FlowCollector<Preferences>.googleDevWarnLastShownMsReadError(throwable: Throwable) {
    if (throwable is CancellationException) throw throwable
    Log.w("UserPreferencesRepo", "datastore read error (googleDevWarnLastShownMs), defaulting to 0", throwable)
    // With no keys present, the timestamp lookup finds nothing, so the value falls back to the 0
    // the log reports.
    emit(emptyPreferences())
}
