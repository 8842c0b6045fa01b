/*
 * Handles notification-button broadcasts that pause, resume or switch the side of the active
 * feeding chronometer. onReceive filters the action, calls goAsync and hands the work to the
 * application scope. handleAction reads the current session from the store, builds the next
 * session with a pure helper, then saves and publishes it. The pending broadcast result is
 * finished on every path once goAsync has been called.
 */
package com.zenravan.babymonito.feature.feeding.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.feature.feeding.data.ChronoSession
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionManager
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionStore
import com.zenravan.babymonito.feature.feeding.data.Sein
import java.time.Clock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

class FeedingChronoActionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Unknown actions return before goAsync, so there is no pending result to finish here.
        if (action !in KNOWN_ACTIONS) {
            Log.w(TAG, "unexpected action=$action — dropping")
            return
        }
        // goAsync keeps the broadcast alive after onReceive returns. Every later path must call
        // finish, which the early return below and the finally block both do.
        val pending = goAsync()
        val app = context.applicationContext as? BabyMonitoApplication
        if (app == null) {
            Log.w(TAG, "applicationContext not a BabyMonitoApplication — dropping action=$action")
            pending.finish()
            return
        }
        app.appScope.launch {
            try {
                val container = app.container
                handleAction(container.chronoSessionStore, app.chronoSessionManager, container.clock, action)
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                Log.w(TAG, "feeding chrono action $action failed", e)
            } finally {
                pending.finish()
            }
        }
    }

    companion object {
        private const val TAG = "FeedingChronoActionReceiver"
        private const val STORE_READ_TIMEOUT_MS = 5_000L
        private val KNOWN_ACTIONS = setOf(
            "com.zenravan.babymonito.FEEDING_CHRONO_PAUSE",
            "com.zenravan.babymonito.FEEDING_CHRONO_RESUME",
            "com.zenravan.babymonito.FEEDING_CHRONO_CHANGE_SEIN",
        )

        /**
         * Takes the store, manager and clock as parameters so it can be called directly. It
         * rechecks the action for the same reason.
         */
        internal suspend fun handleAction(
            store: ChronoSessionStore,
            manager: ChronoSessionManager,
            clock: Clock,
            action: String?,
        ) {
            if (action !in KNOWN_ACTIONS) return
            // withTimeoutOrNull yields null on timeout, and the flow's first value may itself be
            // null. Both cases fall into the logging branch and nothing is written.
            val activeSession = withTimeoutOrNull(STORE_READ_TIMEOUT_MS) {
                store.activeSession.first()
            } ?: run {
                Log.w(TAG, "action=$action — store read timeout or no active session, ignoring")
                return
            }
            // Pause and resume return null when they would be no-ops, which skips the save and
            // publish steps. Change-side always produces a session.
            val next = when (action) {
                "com.zenravan.babymonito.FEEDING_CHRONO_PAUSE" -> handlePause(activeSession, clock) ?: return
                "com.zenravan.babymonito.FEEDING_CHRONO_RESUME" -> handleResume(activeSession, clock) ?: return
                "com.zenravan.babymonito.FEEDING_CHRONO_CHANGE_SEIN" -> handleChangeSein(activeSession, clock)
                else -> return
            }
            // The new session is persisted first, then the same value is handed to the manager.
            store.save(next)
            manager.publish(next)
        }

        /** Pause : on ferme le segment courant et on stocke la session pausée. No-op si déjà
         * en pause ou si pas de segment ouvert (cas dégénéré qui ne devrait pas se produire
         * en pratique sur une session active). */
        private fun handlePause(session: ChronoSession, clock: Clock): ChronoSession? {
            if (session.isPaused) return null
            // Without an open segment there is no elapsed time to credit, so the pause is ignored.
            val segmentStart = session.segmentStartTs ?: return null
            val now = clock.instant().toEpochMilli()
            // A clock that went backwards counts as zero. For example, a start of 10_000 and a now
            // of 70_000 on GAUCHE adds 60_000 to partialGaucheMs, while a now of 9_000 adds 0.
            val delta = (now - segmentStart).coerceAtLeast(0L)
            return session.copy(
                partialGaucheMs = if (session.activeSein == Sein.GAUCHE) session.partialGaucheMs + delta
                    else session.partialGaucheMs,
                partialDroiteMs = if (session.activeSein == Sein.DROITE) session.partialDroiteMs + delta
                    else session.partialDroiteMs,
                segmentStartTs = null,
                isPaused = true,
                pausedAtTs = now,
            )
        }

        /**
         * Opens a fresh segment starting now and leaves the partial totals as they are, so the
         * paused interval is never credited.
         */
        private fun handleResume(session: ChronoSession, clock: Clock): ChronoSession? {
            if (!session.isPaused) return null
            return session.copy(
                segmentStartTs = clock.instant().toEpochMilli(),
                isPaused = false,
                pausedAtTs = null,
            )
        }

        private fun handleChangeSein(session: ChronoSession, clock: Clock): ChronoSession {
            // Any value other than GAUCHE switches to GAUCHE.
            val newSein = if (session.activeSein == Sein.GAUCHE) Sein.DROITE else Sein.GAUCHE
            // Si on est en pause, on ne crédite PAS le temps écoulé : juste on swap le sein et on garde la pause.
            if (session.isPaused) {
                return session.copy(activeSein = newSein)
            }
            // With no open segment there is nothing to credit, so only the side changes.
            val segmentStart = session.segmentStartTs ?: return session.copy(activeSein = newSein)
            val now = clock.instant().toEpochMilli()
            val delta = (now - segmentStart).coerceAtLeast(0L)
            // Credits the elapsed time to the old side and restarts the segment for the new side.
            // For example, DROITE with a start of 1_000 and a now of 31_000 adds 30_000 to
            // partialDroiteMs, sets segmentStartTs to 31_000 and makes GAUCHE the active side.
            return session.copy(
                partialGaucheMs = if (session.activeSein == Sein.GAUCHE) session.partialGaucheMs + delta
                    else session.partialGaucheMs,
                partialDroiteMs = if (session.activeSein == Sein.DROITE) session.partialDroiteMs + delta
                    else session.partialDroiteMs,
                segmentStartTs = now,
                activeSein = newSein,
            )
        }
    }
}
