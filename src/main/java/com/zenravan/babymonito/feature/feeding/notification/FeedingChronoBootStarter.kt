package com.zenravan.babymonito.feature.feeding.notification

import android.content.Context
import android.util.Log
import com.zenravan.babymonito.core.NotificationConstants
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionManager
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionStore
import com.zenravan.babymonito.feature.feeding.data.Sein
import java.time.Clock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Restarts a persisted chrono session after boot, as the application's hydrate does: a session
 * older than [NotificationConstants.MAX_SESSION_AGE_BEFORE_STALE_MS] is purged, any other one is
 * published to the manager (a running one re-anchored at now) and the foreground service is
 * started.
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
        val nowMs = clock.instant().toEpochMilli()
        val sessionAgeMs = nowMs - stored.sessionStartTs
        if (sessionAgeMs > NotificationConstants.MAX_SESSION_AGE_BEFORE_STALE_MS) {
            Log.i(TAG, "stale session purged at boot, age_min=${sessionAgeMs / 60_000L}")
            store.clear()
            manager.clear()
            return
        }
        // A running session is re-anchored at now, its accrued time moved into the active side.
        val sessionToPublish = if (!stored.isPaused) {
            val accruedMs = nowMs - (stored.segmentStartTs ?: nowMs)
            stored.copy(
                segmentStartTs = nowMs,
                partialGaucheMs = stored.partialGaucheMs + if (stored.activeSein == Sein.GAUCHE) accruedMs else 0L,
                partialDroiteMs = stored.partialDroiteMs + if (stored.activeSein == Sein.DROITE) accruedMs else 0L,
            )
        } else {
            stored
        }
        manager.publish(sessionToPublish)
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
