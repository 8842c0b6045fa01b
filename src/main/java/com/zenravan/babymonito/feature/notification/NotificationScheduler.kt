package com.zenravan.babymonito.feature.notification

/**
 * Contrat unique de scheduling d'alarmes care locales.
 *
 * Note : `cancelCareReminder` n'est pas `suspend` — ce qui impose que
 * l'implémentation écrive le registry DataStore en coroutine fire-and-forget.
 * Voir [NotificationSchedulerAlarm.cancelCareReminder].
 */
interface NotificationScheduler {

    fun cancelCareReminder(slotKey: String)
    /**
     * triggerAtMs is wall-clock epoch milliseconds (RTC); the alarm implementation accepts only
     * slotKey "daily".
     */
    fun scheduleCareReminder(slotKey: String, triggerAtMs: Long)
}
