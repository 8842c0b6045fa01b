package com.zenravan.babymonito.core

import android.util.Log
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

/**
 * Remove every protocol-related DataStore key: `disabled_care_ids`, `fired_protocol_uids`,
 * the legacy migration sentinel, the dedicated protocol category toggle, the dedicated
 * protocol quiet-hours window, and any `protocol:*` UIDs from `scheduled_alarm_uids`.
 */
internal fun MutablePreferences.purgeProtocolDataStoreKeys() {
    remove(stringSetPreferencesKey("disabled_care_ids"))
    remove(stringSetPreferencesKey("fired_protocol_uids"))
    remove(booleanPreferencesKey("prefs_legacy_disabledCareIds_migrated"))
    remove(booleanPreferencesKey("notifications_category_protocols_enabled"))
    remove(intPreferencesKey("protocols_quiet_hours_start_minutes"))
    remove(intPreferencesKey("protocols_quiet_hours_end_minutes"))
    val key = stringSetPreferencesKey("scheduled_alarm_uids")
    val existing = this[key] ?: emptySet()
    // The prefix match drops every protocol: UID, e.g. protocol:a and protocol:b, while
    // care:morning stays.
    val filtered = existing.filter { !it.startsWith("protocol:") }.toSet()
    // An unchanged set is not rewritten, and a missing key stays missing rather than becoming
    // empty.
    if (filtered.size != existing.size) {
        this[key] = filtered
        Log.i("UserPreferencesRepo", "protocolsPurge: filtered ${existing.size - filtered.size} protocol:* uids from scheduled_alarm_uids")
    }
}
