/*
 * Holds the notifications section state. The reminder time is stored as minutes since midnight and
 * split into an hour and a minute on read.
 */
package com.zenravan.babymonito.feature.settings.ui

/** Stato UI della sezione notifiche delle impostazioni. */
data class SettingsNotificationsUiState(
    val careReminderMinutes: Int = DEFAULT_CARE_REMINDER_MINUTES,
    val notificationsStatus: NotificationsStatus = NotificationsStatus.Hidden,
    val notificationsCategoryDailyCareEnabled: Boolean = true,
) {
    /**
     * Integer division and remainder split the value: 570 minutes gives hour 9 and minute 30.
     */
    val careReminderHour: Int get() = careReminderMinutes / 60
    val careReminderMinute: Int get() = careReminderMinutes % 60

    companion object {
        const val DEFAULT_CARE_REMINDER_MINUTES: Int = 9 * 60 // 09:00
    }
}
