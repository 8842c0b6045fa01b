package com.zenravan.babymonito.feature.notification

import android.util.Log

/**
 * No-op implementation of [NotificationScheduler]. Logs calls at WARNING
 * level and is otherwise silent.
 */
class NotificationSchedulerStub : NotificationScheduler {

    /**
     * Only logs; no reminder is ever scheduled or cancelled, so nothing fires at triggerAtMs.
     */
    override fun scheduleCareReminder(slotKey: String, triggerAtMs: Long) {
        Log.w(TAG, "stub.scheduleCareReminder($slotKey, $triggerAtMs) — no-op stub")
    }

    override fun cancelCareReminder(slotKey: String) {
        Log.w(TAG, "stub.cancelCareReminder($slotKey) — no-op stub")
    }

    private companion object {
        const val TAG = "NotificationScheduler"
    }
}
