package com.zenravan.babymonito.feature.feeding.notification

import android.content.Context
import android.util.Log
import com.zenravan.babymonito.core.NotificationConstants
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionManager
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionStore
import java.time.Clock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Restarts a persisted chrono session after boot, as the application's hydrate does: a session
 * older than [NotificationConstants.MAX_SESSION_AGE_BEFORE_STALE_MS] is purged, any other one is
 * published to the manager and the foreground service is started.
 */
object FeedingChronoBootStarter {
    private const val TAG = "FeedingChronoBootStarter"

    suspend fun maybeRestart(
        context: Context,
        store: ChronoSessionStore,
        manager: ChronoSessionManager,
        clock: Clock,
    ) {
        val stored = store.activeSession.first() ?: return
        val sessionAgeMs = clock.instant().toEpochMilli() - stored.sessionStartTs
        if (sessionAgeMs > NotificationConstants.MAX_SESSION_AGE_BEFORE_STALE_MS) {
            Log.i(TAG, "stale session purged at boot, age_min=${sessionAgeMs / 60_000L}")
            store.clear()
            manager.clear()
            return
        }
        manager.publish(stored)
        try {
            // FeedingChronoService.start is main-thread only.
            withContext(Dispatchers.Main) { FeedingChronoService.start(context) }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // Android 15+ refuses a mediaPlayback service started from BOOT_COMPLETED.
            Log.w(TAG, "FeedingChronoService.start (boot) failed — non-fatal", e)
        }
    }
}
