/*
 * Hosts the Compose UI root with the application's shared container and routes a target tab from
 * launch and new intents to the UI. Launch intents supply the initial tab and later intents go
 * through the container's deep-link bus. Every resume runs a bootstrap coroutine. It checks the
 * stored version code, waits for the care reminder migration, schedules reminders, replays alarms,
 * and then saves the version code. On API 33+ a receiver also replays alarms when exact-alarm
 * permission changes.
 */
package com.zenravan.babymonito

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.zenravan.babymonito.core.AppLocaleContext
import com.zenravan.babymonito.feature.notification.NotificationChannelsManager
import com.zenravan.babymonito.ui.BabyAppRoot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class MainActivity : AppCompatActivity() {

    // Receiver for exact-alarm permission state changes, registered in onCreate on API 33+
    // and unregistered in onDestroy.
    private var exactAlarmStateReceiver: BroadcastReceiver? = null

    override fun attachBaseContext(newBase: Context) {
        // Apply the app locale to the base context before any UI is created.
        super.attachBaseContext(AppLocaleContext.normalize(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        NotificationChannelsManager.ensureChannels(this)
        enableEdgeToEdge()
        val container = (application as BabyMonitoApplication).container
        // The extra is removed as it is read, so a later read of this same Intent yields null,
        // which means no target tab.
        val initialTab = consumeDeepLinkTab(intent)
        setContent {
            BabyAppRoot(container, initialTab)
        }

        // On API 33+, replay all alarms whenever the exact-alarm permission state changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(ctx: Context, receivedIntent: Intent) {
                    // The filter already limits delivery to this action; the check also skips any
                    // other intent reaching onReceive.
                    if (receivedIntent.action != AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED) return
                    Log.i(TAG, "BabyMetrics event=exact_alarm_permission_changed — triggering replay")
                    // Replay runs in lifecycleScope, so it is cancelled if the activity is
                    // destroyed mid-replay.
                    lifecycleScope.launch {
                        try {
                            val startMs = System.currentTimeMillis()
                            container.bootReplayService.replayAllAlarms()
                            val elapsed = System.currentTimeMillis() - startMs
                            Log.i(TAG, "BabyMetrics event=exact_alarm_replay elapsed=${elapsed}ms")
                        } catch (e: Exception) {
                            // Rethrowing cancellation lets the coroutine end as cancelled instead
                            // of being logged as a replay failure.
                            if (e is CancellationException) throw e
                            Log.w(TAG, "replayAllAlarms (exact alarm re-grant) failed — non-fatal", e)
                        }
                    }
                }
            }
            // The broadcast comes from the system, so the receiver need not be exported.
            ContextCompat.registerReceiver(
                this,
                receiver,
                IntentFilter(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            exactAlarmStateReceiver = receiver
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Updating the stored intent makes later getIntent calls see this intent rather than the
        // launch one.
        setIntent(intent)
        // An intent without the tab extra changes nothing; only a present tab is emitted on the
        // bus.
        val tab = consumeDeepLinkTab(intent) ?: return
        (application as BabyMonitoApplication).container.deepLinkBus.tryEmit(tab)
    }

    override fun onResume() {
        super.onResume()
        val container = (application as BabyMonitoApplication).container
        // Session bootstrap: migration barrier, reminder scheduling and alarm replay.
        lifecycleScope.launch {
            try {
                // For example, a stored 6 (or any value other than 7) makes isOemFallback true,
                // and 7 is written back after the bootstrap succeeds. A stored 7 skips both the
                // log and the write.
                val currentVersionCode = 7L

                // A stored version code differing from the current one marks the fallback case.
                val storedVersionCode = container.userPreferencesRepository.lastSeenVersionCode.first()
                val isOemFallback = storedVersionCode != currentVersionCode
                if (isOemFallback) {
                    Log.i(TAG, "BabyMetrics event=oem_versioncode_fallback from=$storedVersionCode to=7")
                }

                // Wait for the care reminder consolidation migration before scheduleAll()
                // reads the tables.
                (application as BabyMonitoApplication).awaitCareReminderConsolidationMigration()
                // Reminders are scheduled before the full alarm replay, and both run on every
                // resume.
                container.careReminderScheduler.scheduleAll()
                val startMs = System.currentTimeMillis()
                container.bootReplayService.replayAllAlarms()
                val elapsed = System.currentTimeMillis() - startMs
                Log.i(TAG, "BabyMetrics event=onresume_replay elapsed=${elapsed}ms")

                // Store the current version code so the fallback is not re-triggered.
                if (isOemFallback) container.userPreferencesRepository.setLastSeenVersionCode(currentVersionCode)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "onResume bootstrap (scheduleAll/replay) failed — non-fatal", e)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Below API 33 no receiver was registered, so the field is null and nothing is
        // unregistered.
        exactAlarmStateReceiver?.let { unregisterReceiver(it) }
        exactAlarmStateReceiver = null
    }

    private fun consumeDeepLinkTab(intent: Intent): String? {
        val tab = intent.getStringExtra("extra_target_tab") ?: return null
        intent.removeExtra("extra_target_tab")
        return tab
    }

    companion object {
        private const val TAG = "MainActivity"
    }
}
