package com.zenravan.babymonito.core

import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.protocolsPurgeMigrationDoneFallback(e: Throwable) {
    // Never swallow cancellation.
    if (e is CancellationException) throw e

    // Any other read error falls back to empty preferences.
    Log.w("UserPreferencesRepo", "datastore read error (protocolsPurgeMigrationDone), defaulting to false", e)
    // An empty snapshot has no keys, so the flow continues and readers see the purge flag as
    // unset.
    emit(emptyPreferences())
}
