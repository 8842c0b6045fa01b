package com.zenravan.babymonito.feature.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.core.NotificationConstants
import com.zenravan.babymonito.feature.feeding.notification.FeedingChronoBootStarter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Translates boot / package-replace intents into a coroutine-driven replay
 * of every persisted alarm.
 *
 * [goAsync] keeps the receiver alive while the replay runs and the result is
 * handed back via [PendingResult.finish].
 *
 * If notifications are disabled we log and exit without replaying.
 *
 * Cancellation exceptions are re-thrown to respect the coroutine
 * cancellation contract.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if (action != Intent.ACTION_BOOT_COMPLETED &&
            action != Intent.ACTION_MY_PACKAGE_REPLACED
        ) {
            Log.w(TAG, "onReceive: unexpected action=$action — dropping")
            return
        }
        Log.i(TAG, "onReceive: action=$action")
        val pending = goAsync()
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        // The application context outlives the receiver, and the cast in handleBoot relies on it
        // being BabyMonitoApplication.
        val appContext = context.applicationContext
        scope.launch {
            try {
                handleBoot(appContext, action)
            } catch (e: Exception) {
                // Rethrown so a cancelled scope stops here instead of being logged as a replay
                // failure.
                if (e is CancellationException) throw e
                Log.e(TAG, "boot replay failed — partial replay may have occurred", e)
            } finally {
                // Runs on every path, including failures and cancellation, so the pending
                // broadcast is always finished exactly once.
                pending.finish()
                // Cancel so the SupervisorJob doesn't keep the scope alive after
                // the broadcast returns. Each receiver invocation gets a fresh
                // scope, so this is safe to do unconditionally.
                scope.cancel()
            }
        }
    }

    /**
     * Replays all alarms, bounded by a timeout. A timeout leaves a partial
     * replay, which is recorded on the replay service.
     */
    private suspend fun handleBoot(context: Context, action: String?) {
        // Returning here also skips the feeding chrono restart.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Log.i(
                TAG,
                "boot replay skipped — POST_NOTIFICATIONS disabled. " +
                    "UI hint = onResume banner.",
            )
            return
        }
        // If the cast fails, the ClassCastException reaches the handler in onReceive and is logged
        // as a replay failure.
        val app = context as BabyMonitoApplication
        val container = app.container
        val start = System.currentTimeMillis()
        var timedOut = false
        val replayed = try {
            // The 8 s bound keeps replay from holding the async broadcast open indefinitely, so
            // finish() is reached.
            withTimeout(NotificationConstants.BOOT_REPLAY_TIMEOUT_MS) {
                container.bootReplayService.replayAllAlarms()
            }
        } catch (e: TimeoutCancellationException) {
            container.bootReplayService.markLastReplayTimedOut()
            Log.w(
                TAG,
                "boot replay timed out after ${System.currentTimeMillis() - start}ms " +
                    "— partial replay; onResume will complete",
            )
            timedOut = true
            // On timeout the log reports 0 uids, not however many were replayed before the
            // deadline.
            0
        }
        val elapsed = System.currentTimeMillis() - start
        Log.i(
            TAG,
            "boot replay completed: uids=$replayed elapsed=${elapsed}ms " +
                "timedOut=$timedOut " +
                "action=$action",
        )

        // Restart persisted feeding chrono sessions; failures are non-fatal.
        try {
            FeedingChronoBootStarter.maybeRestart(
                context,
                container.chronoSessionStore,
                app.chronoSessionManager,
                container.clock,
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w(TAG, "feeding chrono boot restart failed — non-fatal", e)
        }
    }

    companion object {
        private const val TAG = "BootReceiver"
    }
}
