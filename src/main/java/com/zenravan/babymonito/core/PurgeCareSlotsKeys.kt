package com.zenravan.babymonito.core

import android.util.Log
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

/**
 * Remove every legacy care-reminder-consolidation DataStore key: morning / evening reminder
 * minutes, the dedicated daily-care quiet hours window, and any `care:morning` / `care:evening`
 * slot UIDs from `scheduled_alarm_uids`.
 */
internal fun MutablePreferences.purgeCareSlotsAndQuietHoursDataStoreKeys() {
    remove(intPreferencesKey("care_morning_reminder_minutes"))
    remove(intPreferencesKey("care_evening_reminder_minutes"))
    remove(intPreferencesKey("daily_care_quiet_hours_start_minutes"))
    remove(intPreferencesKey("daily_care_quiet_hours_end_minutes"))
    val key = stringSetPreferencesKey("scheduled_alarm_uids")
    // A missing set counts as empty, so the filter changes nothing and no write follows.
    val existing = this[key] ?: emptySet()
    val filtered = existing.filter { it != "care:morning" && it != "care:evening" }.toSet()
    // Write only when slots were dropped; e.g. {care:morning, x} becomes {x} and logs 1 filtered.
    if (filtered.size != existing.size) {
        this[key] = filtered
        Log.i("UserPreferencesRepo", "careReminderConsolidationMigration: filtered ${existing.size - filtered.size} slot UIDs from scheduled_alarm_uids")
    }
}
