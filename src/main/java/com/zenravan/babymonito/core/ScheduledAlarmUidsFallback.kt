package com.zenravan.babymonito.core

import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.scheduledAlarmUidsFallback(e: Throwable) {
    // Never swallow cancellation.
    if (e is CancellationException) throw e

    // Any other read error falls back to empty preferences.
    Log.w("UserPreferencesRepo", "datastore read error (scheduledAlarmUids), defaulting to empty", e)
    // An empty snapshot lacks scheduled_alarm_uids, so readers get no set instead of a failed
    // flow.
    emit(emptyPreferences())
}
