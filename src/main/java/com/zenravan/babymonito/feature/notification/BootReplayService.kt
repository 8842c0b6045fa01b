package com.zenravan.babymonito.feature.notification

import android.util.Log
import com.zenravan.babymonito.core.AppContainer
import java.io.IOException
import java.time.Clock
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.yield

/**
 * Boot replay service for Care reminder alarms.
 *
 * [replayAllAlarms] reads the scheduled-alarm registry from the user
 * preferences and re-arms every registered UID it recognises. Unknown UIDs
 * are purged from the registry.
 *
 * **Why registry-driven**: Care reminders use a system-scoped UID
 * (`"care:daily"`) with no profile id, so the registry is the source of
 * truth for which alarms must be re-armed.
 *
 * **Concurrency**: replay is guarded by a [Mutex].
 *
 * **Observability**: emits a [ReplayEvent] to [metricsFlow] after each replay.
 */
class BootReplayService(
    private val container: AppContainer,
    private val clock: Clock = container.clock,
    private val notificationsEnabledProvider: () -> Boolean = { true },
    private val migrationGate: suspend () -> Unit = {},
) {

    // Concurrent callers wait their turn, and each one then runs a full replay.
    private val replayMutex = Mutex()

    private val _metricsFlow = MutableStateFlow(BootReplayMetrics())
    val metricsFlow: StateFlow<BootReplayMetrics> = _metricsFlow.asStateFlow()

    /**
     * Replays all scheduled Care reminder alarms listed in the registry and
     * purges entries with an unrecognised UID shape.
     *
     * @return the number of alarms re-scheduled.
     */
    suspend fun replayAllAlarms(): Int =
        replayMutex.withLock {
            replayAllAlarmsInternal()
        }

    /**
     * Records that the replay timed out before finishing. Marks the last
     * replay event as timed out, or records a new timed-out event with zero
     * UIDs if no replay has been recorded yet.
     */
    fun markLastReplayTimedOut() {
        val current = _metricsFlow.value.lastBootReplay
        // Keeps lastReplayError and registrySize and changes only lastBootReplay.
        _metricsFlow.value =
            if (current != null) {
                _metricsFlow.value.copy(
                    lastBootReplay = current.copy(timedOut = true),
                )
            } else {
                _metricsFlow.value.copy(
                    lastBootReplay =
                        ReplayEvent(
                            timestampMs = clock.millis(),
                            uids = 0,
                            elapsed = 0L,
                            timedOut = true,
                        ),
                )
            }
    }

    private suspend fun replayAllAlarmsInternal(): Int {
        // Returns without touching metricsFlow, so the previous replay event stays in place.
        if (!notificationsEnabledProvider()) {
            Log.i(TAG, "boot replay skipped — POST_NOTIFICATIONS disabled (caller-side check)")
            return 0
        }
        // The gate is awaited under the mutex and before startMs, so its time is not in elapsedMs.
        migrationGate()
        val startMs = clock.millis()
        var replayedCount = 0

        val scheduledUids =
            try {
                container.userPreferencesRepository.scheduledAlarmUids.first()
            } catch (e: IOException) {
                // Record the error for the metrics flow and fall back to the defensive sweep
                Log.e(
                    TAG,
                    "BabyMetrics event=registry_io_error — registry read failed, fallback to defensive sweep",
                    e,
                )
                _metricsFlow.value =
                    _metricsFlow.value.copy(
                        lastReplayError = ReplayError(clock.millis(), "registry_io_error: ${e.message ?: e.javaClass.simpleName}"),
                    )
                // An empty set makes the loop a no-op, the sweep re-arm care, and registrySize
                // record 0.
                emptySet()
            }

        scheduledUids.chunked(CHUNK_SIZE).forEach { chunk ->
            chunk.forEach { uid ->
                try {
                    if (uid == "care:daily") {
                        container.careReminderScheduler.scheduleAll()
                        replayedCount++
                    } else {
                        Log.w(
                            TAG,
                            "BabyMetrics event=registry_orphan_purged uid=$uid — unknown UID format, purging",
                        )
                        // Purged UIDs still count toward registrySize, which is taken from the
                        // snapshot read before purging.
                        container.userPreferencesRepository.unregisterScheduledAlarm(uid)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // A failure on one UID is logged and the loop goes on with the next one.
                    Log.w(TAG, "boot replay: error processing uid=$uid — continuing with next", e)
                }
            }
            // Yields after each chunk of 50 so other coroutines and cancellation can run; 120 UIDs
            // give chunks of 50, 50 and 20, with three yields.
            yield()
        }

        // With a "care:daily" entry the sweep adds 0; without one (including after a failed
        // registry read) it re-arms care and adds 1, so the reminder is re-armed once either way.
        replayedCount += defensiveSweepCare(scheduledUids)

        val elapsed = clock.millis() - startMs
        Log.i(TAG, "BabyMetrics event=boot_replay uids=$replayedCount elapsed=${elapsed}ms timedOut=false")
        // timestampMs is the start time, not the finish time.
        _metricsFlow.value =
            _metricsFlow.value.copy(
                lastBootReplay =
                    ReplayEvent(
                        timestampMs = startMs,
                        uids = replayedCount,
                        elapsed = elapsed,
                        timedOut = false,
                    ),
                registrySize = scheduledUids.size,
            )
        return replayedCount
    }

    /**
     * Defensive care re-registration sweep.
     *
     * Skipped entirely when [scheduledUids] already contains the care:daily
     * UID, since the registry is the truth and the reminder was already
     * re-armed during replay. Otherwise re-schedules the daily reminder.
     */
    private suspend fun defensiveSweepCare(scheduledUids: Set<String>): Int {
        var count = 0
        try {
            if ("care:daily" in scheduledUids) return 0
            container.careReminderScheduler.scheduleAll()
            Log.i(TAG, "defensive sweep care: re-scheduled daily reminder missing from registry")
            count++
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w(TAG, "defensive sweep care failed", e)
        }
        return count
    }

    companion object {
        private const val TAG = "BootReplayService"
        private const val CHUNK_SIZE = 50
    }
}
