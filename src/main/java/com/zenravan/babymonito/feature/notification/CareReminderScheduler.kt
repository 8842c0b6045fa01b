package com.zenravan.babymonito.feature.notification

import com.zenravan.babymonito.core.UserPreferencesRepository
import java.time.Clock
import kotlinx.coroutines.flow.first

/**
 * Schedules the user's daily care reminder based on the stored `minuteOfDay`
 * preference.
 */
open class CareReminderScheduler(
    private val notificationScheduler: NotificationScheduler,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val clock: Clock = Clock.systemDefaultZone(),
) {
    /**
     * Reads the current `minuteOfDay` from [UserPreferencesRepository] and
     * schedules the daily reminder at the next occurrence of that time.
     */
    open suspend fun scheduleAll() {
        // first() reads the current value once; a later preference change takes effect only when
        // scheduleAll runs again.
        val minuteOfDay = userPreferencesRepository.careReminderMinutes.first()
        val nextTriggerMs = CareReminderReceiver.nextOccurrenceMs(minuteOfDay, clock)
        notificationScheduler.scheduleCareReminder(
            "daily",
            nextTriggerMs,
        )
    }

    /**
     * Cancels the daily care reminder.
     */
    open fun cancelAll() {
        // Must use the same "daily" id as scheduleAll, or this cancels nothing.
        notificationScheduler.cancelCareReminder("daily")
    }
}
