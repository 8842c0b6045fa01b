package com.zenravan.babymonito.core

import android.util.Log
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * Remove every protocol-related DataStore key: `disabled_care_ids`, `fired_protocol_uids`,
 * the legacy migration sentinel, the dedicated protocol category toggle, the dedicated
 * protocol quiet-hours window, and any `protocol:*` UIDs from `scheduled_alarm_uids`.
 */
internal fun MutablePreferences.purgeProtocolDataStoreKeys() {
    remove(PreferencesKeys.stringSetKey("disabled_care_ids"))
    remove(PreferencesKeys.stringSetKey("fired_protocol_uids"))
    remove(PreferencesKeys.booleanKey("prefs_legacy_disabledCareIds_migrated"))
    remove(PreferencesKeys.booleanKey("notifications_category_protocols_enabled"))
    remove(PreferencesKeys.intKey("protocols_quiet_hours_start_minutes"))
    remove(PreferencesKeys.intKey("protocols_quiet_hours_end_minutes"))
    val key = PreferencesKeys.stringSetKey("scheduled_alarm_uids")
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
