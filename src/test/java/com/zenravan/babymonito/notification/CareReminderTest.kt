/*
 * Checks the daily care reminder end to end on Robolectric. The scheduler arms one alarm, and the
 * shadow alarm manager fires it into the receiver, which posts or drops a notification and
 * re-arms. A settings change and a boot broadcast each arm the alarm again. Before each test the
 * app's one-time consolidation migration is awaited, so its alarm cancelling cannot remove alarms
 * armed later, and after each test the database is reset. Expected trigger times come from nextAt
 * in the system zone.
 */
package com.zenravan.babymonito.notification

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.data.resetAppDatabase
import com.zenravan.babymonito.data.waitFor
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.notification.CareReminderReceiver
import com.zenravan.babymonito.feature.settings.ui.NotificationsSettingsViewModel
import java.time.Clock
import java.time.ZoneId
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CareReminderTest {

    /**
     * Fetched once per test instance; the properties below are getters that look their service up
     * on each use.
     */
    private val app = ApplicationProvider.getApplicationContext<BabyMonitoApplication>()
    private val container get() = app.container
    private val alarmManager get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    /**
     * The shadow lists the scheduled alarms and lets a test fire one.
     */
    private val alarms get() = shadowOf(alarmManager)
    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(notificationManager)

    @Before
    fun awaitStartMigration() = runBlocking {
        // As MainActivity does: the one-time migration cancels legacy alarms, so it runs first.
        app.awaitCareReminderConsolidationMigration()
    }

    @After
    fun dropDatabase() = resetAppDatabase()

    @Test
    fun scheduleAllArmsTheDailyAlarmAtNineByDefault() = runBlocking {
        // Exact alarms are allowed, so the armed alarm is exact and lacks the allow-while-idle
        // flag.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        container.careReminderScheduler.scheduleAll()
        // single fails unless scheduling produced exactly one alarm.
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(nextNineAm(), alarm.triggerAtMs)
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
        assertFalse(alarm.isAllowWhileIdle)
        // The alarm's uid is recorded in preferences asynchronously; withTimeout fails after 5
        // seconds instead of waiting forever.
        withTimeout(5_000) { container.userPreferencesRepository.scheduledAlarmUids.first { "care:daily" in it } }

        // Exact alarms denied: the same alarm is re-armed inexact, still a single one.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        container.careReminderScheduler.scheduleAll()
        assertTrue(alarms.scheduledAlarms.single().isAllowWhileIdle)

        // Fired exactly at 09:00, the next occurrence is the next day's.
        val nine = ZonedDateTime.now(ZONE).toLocalDate().atTime(9, 0).atZone(ZONE)
        val clock = Clock.fixed(nine.toInstant(), ZONE)
        // 540 minutes is 9 × 60, i.e. 09:00. With the clock fixed at exactly 09:00 today, the
        // result is 09:00 tomorrow, so a time equal to now counts as passed.
        assertEquals(nine.plusDays(1).toInstant().toEpochMilli(), CareReminderReceiver.nextOccurrenceMs(540, clock))
    }

    @Test
    fun firedReminderCountsUntickedKindsOnceAndArmsTheNextOne() = runBlocking {
        // insert returns the new baby's id, used below to tick its items.
        val babyId = container.babyRepository.insert(BabyEntity(name = "Lina", birthdateMs = System.currentTimeMillis()))
        // Two active kinds are left: 1 (vitamin D) and 3 (cord).
        listOf(4L, 5L, 100L).forEach { container.careKindRepository.setActive(it, false) }
        container.careReminderScheduler.scheduleAll()

        // Firing hands the alarm to the receiver, whose work completes asynchronously, so its
        // results are polled.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        val posted = waitFor("notification") { notifications.allNotifications.singleOrNull() }
        assertEquals("channel_daily_care", posted.channelId)
        assertEquals("2 daily care items to do", posted.extras.getString(Notification.EXTRA_TITLE))
        // After posting, the receiver has armed a single alarm again at the next 09:00.
        assertEquals(nextNineAm(), waitFor("next alarm") { alarms.scheduledAlarms.singleOrNull() }.triggerAtMs)

        // With every active kind ticked today, a firing posts nothing.
        container.dailyCareRepository.check(babyId, 1L)
        container.dailyCareRepository.check(babyId, 3L)
        // Clearing earlier notifications and logs leaves only this firing's outcome to check.
        notificationManager.cancelAll()
        ShadowLog.clear()
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        // The receiver's log line is awaited as proof that it ran, since a missing notification
        // alone cannot show that.
        waitFor("drop") {
            ShadowLog.getLogsForTag("CareReminderReceiver").firstOrNull { "all items checked" in it.msg }
        }
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun reminderTimeChangedInTheSettingsReArmsTheAlarmAtThatTime() {
        val viewModel = NotificationsSettingsViewModel(
            container.userPreferencesRepository,
            container.careReminderScheduler,
            container.notificationScheduler,
        )
        viewModel.onCareReminderTimeChange(8, 30)
        // takeIf yields null until the single alarm triggers at the next 08:30, so the wait
        // continues until the re-arm at that time.
        waitFor("alarm at 08:30") { alarms.scheduledAlarms.singleOrNull()?.takeIf { it.triggerAtMs == nextAt(8, 30) } }
        // The preferences outlive a test in this JVM: back to the default for the other tests.
        runBlocking { container.userPreferencesRepository.setCareReminderMinutes(540) }
    }

    @Test
    fun bootCompletedReArmsTheClearedAlarm() = runBlocking {
        container.careReminderScheduler.scheduleAll()
        // operation is the alarm's PendingIntent; cancelling it leaves the shadow with no alarm.
        alarmManager.cancel(alarms.scheduledAlarms.single().operation!!)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        // Only the boot broadcast runs between here and the check, so it alone must bring the
        // alarm back.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(nextNineAm(), waitFor("re-armed alarm") { alarms.scheduledAlarms.singleOrNull() }.triggerAtMs)
    }

    @Test
    fun dailyCareTurnedOffStaysOffWhenBootReplaysTheReminder() = runBlocking {
        container.userPreferencesRepository.setNotificationsCategoryDailyCareEnabled(false)
        try {
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            // lastBootReplay being set marks the replay as finished, so the empty alarm list is
            // checked after it and not before.
            waitFor("boot replay") { container.bootReplayService.metricsFlow.value.lastBootReplay }
            assertTrue(alarms.scheduledAlarms.isEmpty())
        } finally {
            // Restored in finally so that a failing assertion cannot leave the category off for
            // later tests.
            container.userPreferencesRepository.setNotificationsCategoryDailyCareEnabled(true)
        }
    }

    private fun nextNineAm(): Long = nextAt(9, 0)

    /**
     * Returns the next occurrence of hour:minute in ZONE strictly after now. At 10:15, nextAt(9,
     * 0) gives tomorrow 09:00; at 08:00 it gives today 09:00.
     */
    private fun nextAt(hour: Int, minute: Int): Long {
        val now = ZonedDateTime.now(ZONE)
        val today = now.toLocalDate().atTime(hour, minute).atZone(ZONE)
        return (if (today.isAfter(now)) today else today.plusDays(1)).toInstant().toEpochMilli()
    }

    private companion object {
        val ZONE: ZoneId = ZoneId.systemDefault()
    }
}
