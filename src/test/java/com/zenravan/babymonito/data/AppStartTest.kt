package com.zenravan.babymonito.data

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.MainActivity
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
    fun resumeArmsTheReminderAndDeepLinksReachTheBus() = runBlocking {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The onResume bootstrap schedules the reminder, replays the registry and stores the version.
        withTimeout(10_000) { app.container.userPreferencesRepository.lastSeenVersionCode.first { it == 7L } }
        val alarm = shadowOf(alarmManager).scheduledAlarms.single()

        // A change of the exact-alarm permission replays the registry.
        alarmManager.cancel(alarm.operation!!)
        app.sendBroadcast(Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED))
        val rearmed = waitFor("re-armed alarm") { shadowOf(alarmManager).scheduledAlarms.singleOrNull() }
        assertEquals(alarm.triggerAtMs, rearmed.triggerAtMs)

        // A notification tap on a running activity reaches the deep-link bus once.
        val link = async(Dispatchers.IO, start = CoroutineStart.UNDISPATCHED) { app.container.deepLinkBus.first() }
        val tap = Intent().putExtra("extra_target_tab", "daily_care")
        activity.newIntent(tap)
        assertEquals("daily_care", withTimeout(5_000) { link.await() })
        assertTrue(!activity.get().intent.hasExtra("extra_target_tab"))
    }
}
