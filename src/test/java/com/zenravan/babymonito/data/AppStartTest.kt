package com.zenravan.babymonito.data

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    private val app = ApplicationProvider.getApplicationContext<BabyMonitoApplication>()
    private val alarmManager get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    @After
    fun dropDatabase() = resetAppDatabase()

    @Test
    fun resumeArmsTheReminderAndDeepLinksReachTheBus() {
        // Resumed but not made visible, so no frame is drawn: this test is about the activity's
        // own start work, not the screens.
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().resume()
        // The onResume bootstrap schedules the reminder, replays the registry and stores the version.
        val prefs = app.container.userPreferencesRepository
        waitFor("bootstrap") { runBlocking { prefs.lastSeenVersionCode.first() }.takeIf { it == 7L } }
        val alarm = waitFor("alarm") { shadowOf(alarmManager).scheduledAlarms.singleOrNull() }

        // A change of the exact-alarm permission replays the registry.
        alarmManager.cancel(alarm.operation!!)
        app.sendBroadcast(Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED))
        val rearmed = waitFor("re-armed alarm") { shadowOf(alarmManager).scheduledAlarms.singleOrNull() }
        assertEquals(alarm.triggerAtMs, rearmed.triggerAtMs)

        // A notification tap on a running activity reaches the deep-link bus, and only once.
        val link = CoroutineScope(Dispatchers.IO).async(start = CoroutineStart.UNDISPATCHED) {
            app.container.deepLinkBus.first()
        }
        activity.newIntent(Intent().putExtra("extra_target_tab", "daily_care"))
        assertEquals("daily_care", runBlocking { withTimeout(5_000) { link.await() } })
        assertTrue(!activity.get().intent.hasExtra("extra_target_tab"))
    }
}
