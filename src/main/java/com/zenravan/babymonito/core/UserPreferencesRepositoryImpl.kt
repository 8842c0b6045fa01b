package com.zenravan.babymonito.core

import android.util.Log

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey

import com.zenravan.babymonito.ui.theme.ThemeMode

import java.io.IOException
import java.time.Clock

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

/**
 * Backs [UserPreferencesRepository] with a single shared Preferences DataStore.
 *
 * Backup export / import live here as well. The [exportAllPreferences] /
 * [importRestorablePreferences] methods walk the DataStore preferences map and emit one JSON
 * entry per key, dispatching by runtime type.
 *
 * Two key buckets back the export/import flow:
 *  - **[USER_RESTORABLE_KEYS]** — prefs that round-trip through backup export and restore,
 *    each mapped to its expected type.
 *  - **[INTERNAL_NEVER_RESTORE_KEYS]** — internal / migration-flag / system-state prefs that
 *    are never restored.
 */
class UserPreferencesRepositoryImpl(
    private val dataStore: DataStore<Preferences>,
    /**
     * Wall-clock source. Defaults to the system zone.
     */
    private val clock: Clock = Clock.systemDefaultZone(),
) : UserPreferencesRepository {

    /**
     * An IOException reading the store is replaced by empty preferences, so readers see the
     * defaults below. Any other exception propagates to the collector.
     */
    override val disclaimerSeen: Flow<Boolean> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[DISCLAIMER_SEEN_KEY] ?: false }

    /**
     * Both an absent key and an unrecognised value yield SYSTEM.
     */
    override val themeMode: Flow<ThemeMode> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { prefs ->
            val stored = prefs[THEME_MODE_KEY] ?: return@map ThemeMode.SYSTEM
            // An unrecognised stored value is logged and read as absent.
            ThemeMode.fromKey(stored) ?: run {
                android.util.Log.w(TAG, "themeMode unrecognised value '$stored' — defaulting to SYSTEM")
                ThemeMode.SYSTEM
            }
        }

    /**
     * An absent key reads as true: the indicator stays on until false is stored.
     */
    override val weightOutlierIndicatorEnabled: Flow<Boolean> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[WEIGHT_OUTLIER_ENABLED_KEY] ?: true }

    override val careReminderMinutes: Flow<Int> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[CARE_REMINDER_MINUTES_KEY] ?: DEFAULT_CARE_REMINDER_MINUTES }

    override val notificationsCategoryDailyCareEnabled: Flow<Boolean> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[NOTIFICATIONS_CATEGORY_DAILY_CARE_ENABLED_KEY] ?: true }

    override val scheduledAlarmUids: Flow<Set<String>> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[SCHEDULED_ALARM_UIDS_KEY] ?: emptySet() }

    override val hasAskedPostNotifications: Flow<Boolean> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[HAS_ASKED_POST_NOTIFICATIONS_KEY] ?: false }

    override val exactAlarmBannerSnoozedUntilMs: Flow<Long> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[EXACT_ALARM_BANNER_SNOOZED_UNTIL_MS_KEY] ?: 0L }

    override val lastSeenVersionCode: Flow<Long> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[LAST_SEEN_VERSION_CODE_KEY] ?: 0L }

    override val googleDevWarnLastShownVersion: Flow<Int> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[GOOGLE_DEV_WARN_LAST_SHOWN_VERSION_KEY] ?: 0 }

    override val googleDevWarnLastShownMs: Flow<Long> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[GOOGLE_DEV_WARN_LAST_SHOWN_MS_KEY] ?: 0L }

    override val dailyUidMigrationDone: Flow<Boolean> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[DAILY_UID_MIGRATION_V7_1_DONE_KEY] ?: false }

    override val notifIdMigrationDone: Flow<Boolean> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[NOTIF_ID_MIGRATION_V7_1_DONE_KEY] ?: false }

    override val protocolsPurgeMigrationDone: Flow<Boolean> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[PROTOCOLS_PURGE_MIGRATION_DONE_KEY] ?: false }

    override val careReminderConsolidationMigrationDone: Flow<Boolean> =
        dataStore.data.catch { exception ->
            if (exception is IOException) emit(emptyPreferences()) else throw exception
        }.map { it[CARE_REMINDER_CONSOLIDATION_MIGRATION_DONE_KEY] ?: false }

    override suspend fun setDisclaimerSeen(seen: Boolean) {
        dataStore.edit { prefs -> prefs[DISCLAIMER_SEEN_KEY] = seen }
    }

    override suspend fun setThemeMode(mode: ThemeMode) {
        dataStore.edit { prefs -> prefs[THEME_MODE_KEY] = mode.key }
    }

    override suspend fun setWeightOutlierIndicatorEnabled(enabled: Boolean) {
        dataStore.edit { prefs -> prefs[WEIGHT_OUTLIER_ENABLED_KEY] = enabled }
    }

    /**
     * Clamped to 0..1439 by [SetCareReminderMinutesEdit]; the import path drops out-of-range values.
     */
    override suspend fun setCareReminderMinutes(minutes: Int) {
        dataStore.edit(SetCareReminderMinutesEdit(minutes))
    }

    override suspend fun setNotificationsCategoryDailyCareEnabled(enabled: Boolean) {
        dataStore.edit { prefs -> prefs[NOTIFICATIONS_CATEGORY_DAILY_CARE_ENABLED_KEY] = enabled }
    }

    override suspend fun registerScheduledAlarm(uid: String) {
        dataStore.edit { prefs ->
            val current = prefs[SCHEDULED_ALARM_UIDS_KEY] ?: emptySet()
            // Set union makes registering an already present uid a no-op.
            prefs[SCHEDULED_ALARM_UIDS_KEY] = current + uid
        }
    }

    override suspend fun unregisterScheduledAlarm(uid: String) {
        dataStore.edit { prefs ->
            val current = prefs[SCHEDULED_ALARM_UIDS_KEY] ?: return@edit
            // Removing a uid that is not present yields an equal set, which is written back
            // unchanged.
            val next = current - uid
            // `Preferences.set` does not accept `null`; either retain the trimmed set or
            // drop the key entirely once it would have zero entries.
            if (next.isEmpty()) prefs.remove(SCHEDULED_ALARM_UIDS_KEY)
            else prefs[SCHEDULED_ALARM_UIDS_KEY] = next
        }
    }

    /**
     * Drops the whole key, so the flow reads an empty set afterwards.
     */
    override suspend fun clearScheduledAlarmUids() {
        dataStore.edit { prefs ->
            prefs.remove(SCHEDULED_ALARM_UIDS_KEY)
        }
    }

    override suspend fun markPostNotificationsAsked() {
        dataStore.edit { prefs -> prefs[HAS_ASKED_POST_NOTIFICATIONS_KEY] = true }
    }

    override suspend fun snoozeExactAlarmBanner(untilMs: Long) {
        dataStore.edit { prefs -> prefs[EXACT_ALARM_BANNER_SNOOZED_UNTIL_MS_KEY] = untilMs }
    }

    override suspend fun setLastSeenVersionCode(code: Long) {
        dataStore.edit { prefs -> prefs[LAST_SEEN_VERSION_CODE_KEY] = code }
    }

    /**
     * Version and timestamp are written in one transaction, so readers never see one updated
     * without the other.
     */
    override suspend fun markGoogleWarningShown(versionCode: Int, nowMs: Long) {
        dataStore.edit { prefs ->
            prefs[GOOGLE_DEV_WARN_LAST_SHOWN_VERSION_KEY] = versionCode
            prefs[GOOGLE_DEV_WARN_LAST_SHOWN_MS_KEY] = nowMs
        }
    }

    override suspend fun markDailyUidMigrationDone() {
        dataStore.edit { prefs -> prefs[DAILY_UID_MIGRATION_V7_1_DONE_KEY] = true }
    }

    override suspend fun markNotifIdMigrationDone() {
        dataStore.edit { prefs -> prefs[NOTIF_ID_MIGRATION_V7_1_DONE_KEY] = true }
    }

    override suspend fun markProtocolsPurgeMigrationDone() {
        dataStore.edit { prefs -> prefs[PROTOCOLS_PURGE_MIGRATION_DONE_KEY] = true }
    }

    /**
     * Seeding, the purge of retired keys and the done flag share one edit transaction, so they are
     * all written or none are. If it is retried after a failure, the seeding is conditional, so a
     * care_reminder_minutes value already present is kept rather than overwritten.
     */
    override suspend fun applyCareReminderConsolidationMigration(reminderMinutes: Int) {
        dataStore.edit { prefs ->
            // (a) seed the consolidated reminder only if no value exists yet.
            if (prefs[CARE_REMINDER_MINUTES_KEY] == null) {
                prefs[CARE_REMINDER_MINUTES_KEY] = reminderMinutes
            }
            // (b) purge the legacy disabled-ids key and its migration flag.
            prefs.remove(stringSetPreferencesKey("disabled_care_ids"))
            prefs.remove(booleanPreferencesKey("prefs_legacy_disabledCareIds_migrated"))
            // Remove the retired per-slot reminder and quiet-hours keys.
            prefs.remove(intPreferencesKey("care_morning_reminder_minutes"))
            prefs.remove(intPreferencesKey("care_evening_reminder_minutes"))
            prefs.remove(intPreferencesKey("daily_care_quiet_hours_start_minutes"))
            prefs.remove(intPreferencesKey("daily_care_quiet_hours_end_minutes"))
            // Written in the same transaction as the purge above, so the flag is never set without
            // the purge.
            prefs[CARE_REMINDER_CONSOLIDATION_MIGRATION_DONE_KEY] = true
        }
    }

    /**
     * Idempotent purge of the retired per-slot reminder, quiet-hours and disabled-ids keys.
     * Removing an absent key is a no-op.
     */
    override suspend fun purgeCareSlotsAndQuietHoursDataStoreKeys() {
        // This is the same key list that applyCareReminderConsolidationMigration removes. The two
        // lists must be kept in sync.
        dataStore.edit { prefs ->
            prefs.remove(stringSetPreferencesKey("disabled_care_ids"))
            prefs.remove(booleanPreferencesKey("prefs_legacy_disabledCareIds_migrated"))
            prefs.remove(intPreferencesKey("care_morning_reminder_minutes"))
            prefs.remove(intPreferencesKey("care_evening_reminder_minutes"))
            prefs.remove(intPreferencesKey("daily_care_quiet_hours_start_minutes"))
            prefs.remove(intPreferencesKey("daily_care_quiet_hours_end_minutes"))
            // Also drops the care:morning / care:evening slot uids from scheduled_alarm_uids.
            prefs.purgeCareSlotsAndQuietHoursDataStoreKeys()
        }
    }

    override suspend fun readLegacyMorningMinutesRaw(): Int? {
        val legacyKey = intPreferencesKey("care_morning_reminder_minutes")
        // Unlike the flows above, this read has no IOException fallback, so a read failure
        // propagates to the caller.
        return dataStore.data.first()[legacyKey]
    }

    override suspend fun purgeProtocolDataStoreKeys() {
        dataStore.edit { prefs ->
            prefs.remove(booleanPreferencesKey("notifications_category_protocols_enabled"))
            prefs.remove(intPreferencesKey("protocols_quiet_hours_start_minutes"))
            prefs.remove(intPreferencesKey("protocols_quiet_hours_end_minutes"))
            prefs.remove(stringSetPreferencesKey("fired_protocol_uids"))
            // Also drops disabled_care_ids, its migration flag and the protocol:* alarm uids.
            prefs.purgeProtocolDataStoreKeys()
        }
    }

    override suspend fun exportAllPreferences(): JsonObject {
        // Only USER_RESTORABLE_KEYS entries are emitted; every other key is skipped. Values are
        // dispatched on their runtime type. `Set<*>` is written as a JSON array of strings and
        // byte arrays as Base64.
        val preferences = dataStore.data.first()
        return buildJsonObject {
            // Keys are emitted in the map's iteration order, and the value's runtime type decides
            // its JSON form.
            preferences.asMap().forEach { (key, value) ->
                if (key.name !in USER_RESTORABLE_KEYS) return@forEach
                val primitive: JsonElement = when (value) {
                    is Boolean -> JsonPrimitive(value)
                    is Int -> JsonPrimitive(value)
                    is Long -> JsonPrimitive(value)
                    is Float -> JsonPrimitive(value)
                    is Double -> JsonPrimitive(value)
                    is String -> JsonPrimitive(value)
                    is Set<*> -> JsonArray(value.map { JsonPrimitive(it.toString()) })
                    is ByteArray -> JsonPrimitive(android.util.Base64.encodeToString(value, android.util.Base64.NO_WRAP))
                    else -> error("Unsupported pref type: ${value::class.qualifiedName} for key=${key.name}")
                }
                put(key.name, primitive)
            }
        }
    }

    /**
     * All accepted values are written in a single edit transaction, so a throw partway through
     * leaves nothing written. The return value counts only the values that were actually written.
     * Internal and migration keys are not in the allowlist, so they never reach the store from a
     * backup.
     */
    override suspend fun importRestorablePreferences(prefs: JsonObject): Int {
        // Only keys in USER_RESTORABLE_KEYS are written, typed against the allowlist rather than
        // the JSON value, with numeric range guards on top. Mismatches are logged and dropped —
        // a partial restore is preferable to a hard failure. Retired legacy keys are counted
        // and dropped.
        var importedCount = 0
        // This counter is mutated inside the edit block and read only after edit returns, so the
        // log reflects the finished transaction.
        var legacyDroppedCount = 0
        dataStore.edit { editor ->
            prefs.forEach { (key, value) ->
                if (key in LEGACY_DROPPED_RESTORABLE_KEYS) {
                    legacyDroppedCount++
                    return@forEach
                }
                val expected = USER_RESTORABLE_KEYS[key] ?: return@forEach  // silently skip unknown keys
                // A rejected value still counts as processed but adds 0 to the returned count.
                importedCount += if (applyPrefValue(editor, key, value, expected)) 1 else 0
            }
        }
        if (legacyDroppedCount > 0) {
            // Logged only when at least one legacy key was present in the backup.
            Log.i(TAG, "BabyMetrics event=import_legacy_care_keys_dropped count=$legacyDroppedCount")
        }
        return importedCount
    }

    /**
     * Returns true only when the value was written. Every false result also logs the generic
     * warning below, so an out-of-range value is logged twice.
     */
    internal fun applyPrefValue(
        editor: MutablePreferences,
        key: String,
        value: JsonElement,
        expectedType: PrefType,
    ): Boolean = when (expectedType) {
        PrefType.BOOL -> {
            val v = (value as? JsonPrimitive)?.booleanOrNull
            if (v != null) editor[booleanPreferencesKey(key)] = v
            v != null
        }
        PrefType.INT -> {
            // intOrNull yields null for non-integers and values beyond Int, so 1.5 or 3000000000
            // is treated as a type mismatch rather than truncated.
            val raw = (value as? JsonPrimitive)?.intOrNull
            // Range-guard before write: drop values outside the per-key declared range.
            val range = USER_RESTORABLE_INT_RANGES[key]
            // A key with no range entry accepts any Int. For care_reminder_minutes, 540 is written
            // and 1440 or -1 is dropped.
            val accepted = raw?.takeIf { v -> range?.contains(v) ?: true }
            if (accepted != null) editor[intPreferencesKey(key)] = accepted
            else if (raw != null) Log.w(TAG, "import: pref '$key' value $raw out of range $range — skipping")
            accepted != null
        }
        PrefType.LONG -> {
            val raw = (value as? JsonPrimitive)?.longOrNull
            val range = USER_RESTORABLE_LONG_RANGES[key]
            val accepted = raw?.takeIf { v -> range?.contains(v) ?: true }
            if (accepted != null) editor[longPreferencesKey(key)] = accepted
            else if (raw != null) Log.w(TAG, "import: pref '$key' value $raw out of range $range — skipping")
            accepted != null
        }
        PrefType.STRING -> {
            // isString is required, so a JSON number such as 5 is not stored as "5", and JsonNull
            // is rejected.
            val raw = (value as? JsonPrimitive)?.takeIf { it.isString }?.content
            if (raw != null) editor[stringPreferencesKey(key)] = raw
            raw != null
        }
        PrefType.STRING_SET -> {
            val raw = value as? JsonArray
            if (raw == null) {
                false
            } else if (raw.size > MAX_PREF_SET_SIZE) {
                android.util.Log.w(
                    TAG,
                    "import: pref '$key' set size ${raw.size} > $MAX_PREF_SET_SIZE — skipping",
                )
                false
            } else {
                val set = raw
                    .mapNotNull { (it as? JsonPrimitive)?.takeIf { p -> p.isString }?.content }
                    .toSet()
                // The set is rejected if any element was a non-string or a duplicate. For example,
                // ["a","a"] gives set size 1 against array size 2, and ["a",1] gives 1 against 2.
                // An empty array is accepted as an empty set.
                if (set.size == raw.size) {
                    // Only accept the set when every element was a distinct string.
                    editor[stringSetPreferencesKey(key)] = set
                    true
                } else {
                    false
                }
            }
        }
    }.also { applied ->
        if (!applied) {
            android.util.Log.w(
                TAG,
                "import: skipping pref '$key' (type mismatch JSON vs allowlist or out-of-range)",
            )
        }
    }

    /**
     * The strings in USER_RESTORABLE_KEYS, INTERNAL_NEVER_RESTORE_KEYS and
     * LEGACY_DROPPED_RESTORABLE_KEYS must equal the names of the key constants, because export and
     * import match on key.name, not on the key objects.
     */
    companion object {
        /** Logcat tag for preference-store operations. */
        internal const val TAG = "UserPreferencesRepo"

        /** Whether the medical disclaimer has been acknowledged. */
        val DISCLAIMER_SEEN_KEY = booleanPreferencesKey("medical_disclaimer_seen")

        /** User's theme preference. */
        val THEME_MODE_KEY = stringPreferencesKey("user_theme_mode")

        /** Whether the weight outlier indicator is shown. */
        val WEIGHT_OUTLIER_ENABLED_KEY = booleanPreferencesKey("weight_outlier_indicator_enabled")

        /** Consolidated daily care-reminder time in minutes of the day (0..1439). */
        val CARE_REMINDER_MINUTES_KEY = intPreferencesKey("care_reminder_minutes")

        /** Uids of the currently scheduled alarms. */
        val SCHEDULED_ALARM_UIDS_KEY = stringSetPreferencesKey("scheduled_alarm_uids")

        /** Set once the POST_NOTIFICATIONS permission has been requested. */
        val HAS_ASKED_POST_NOTIFICATIONS_KEY = booleanPreferencesKey("has_asked_post_notifications")

        /** Snooze-until timestamp (epoch ms) for the exact-alarm banner. */
        val EXACT_ALARM_BANNER_SNOOZED_UNTIL_MS_KEY = longPreferencesKey("exact_alarm_banner_snoozed_until_ms")

        /** Last app versionCode the user has seen. */
        val LAST_SEEN_VERSION_CODE_KEY = longPreferencesKey("last_seen_version_code")

        /** versionCode at which the Google developer warning was last shown. See [markGoogleWarningShown]. */
        val GOOGLE_DEV_WARN_LAST_SHOWN_VERSION_KEY = intPreferencesKey("google_dev_warn_last_shown_version")

        /** Wall-clock timestamp of the last warning show. See [markGoogleWarningShown]. */
        val GOOGLE_DEV_WARN_LAST_SHOWN_MS_KEY = longPreferencesKey("google_dev_warn_last_shown_ms")

        /** One-shot migration flag: daily-reminder uid migration. */
        val DAILY_UID_MIGRATION_V7_1_DONE_KEY = booleanPreferencesKey("daily_uid_migration_v7_1_done")

        /** One-shot migration flag: notification id migration. */
        val NOTIF_ID_MIGRATION_V7_1_DONE_KEY = booleanPreferencesKey("notif_id_migration_v7_1_done")

        /** Master on/off switch for daily-care notifications. */
        val NOTIFICATIONS_CATEGORY_DAILY_CARE_ENABLED_KEY =
            booleanPreferencesKey("notifications_category_daily_care_enabled")

        /** One-shot migration flag: care-reminder consolidation. */
        val CARE_REMINDER_CONSOLIDATION_MIGRATION_DONE_KEY =
            booleanPreferencesKey("care_reminder_consolidation_migration_done")

        /** Allowlist of user-restorable prefs mapped to their expected type. */
        val USER_RESTORABLE_KEYS: Map<String, PrefType> = mapOf(
            "medical_disclaimer_seen" to PrefType.BOOL,
            "user_theme_mode" to PrefType.STRING,
            "weight_outlier_indicator_enabled" to PrefType.BOOL,
            "care_reminder_minutes" to PrefType.INT,
            "notifications_category_daily_care_enabled" to PrefType.BOOL,
        )

        /** Numeric range guard for user-restorable INT prefs. */
        val USER_RESTORABLE_INT_RANGES: Map<String, IntRange> = mapOf(
            // 23:59 is the upper bound for a minutes-of-day value.
            "care_reminder_minutes" to (0..1439),
        )

        /** Numeric range guard for user-restorable LONG prefs; none currently. */
        val USER_RESTORABLE_LONG_RANGES: Map<String, LongRange> = emptyMap()

        /** Hard ceiling on the size of a restored STRING_SET. */
        internal const val MAX_PREF_SET_SIZE = 1024

        /** Default daily care-reminder time in minutes of the day (09:00). */
        const val DEFAULT_CARE_REMINDER_MINUTES = 540

        /** Internal / system-state prefs that are never restored from a backup. */
        val INTERNAL_NEVER_RESTORE_KEYS: Set<String> = setOf(
            "scheduled_alarm_uids",
            "has_asked_post_notifications",
            "exact_alarm_banner_snoozed_until_ms",
            "last_seen_version_code",
            "daily_uid_migration_v7_1_done",
            "notif_id_migration_v7_1_done",
            "protocols_purge_migration_done",
            "care_reminder_consolidation_migration_done",
            "disabled_care_ids",
            "fired_protocol_uids",
            "prefs_legacy_disabledCareIds_migrated",
            "notifications_category_protocols_enabled",
            "protocols_quiet_hours_start_minutes",
            "protocols_quiet_hours_end_minutes",
            "care_morning_reminder_minutes",
            "care_evening_reminder_minutes",
            "daily_care_quiet_hours_start_minutes",
            "daily_care_quiet_hours_end_minutes",
            "google_dev_warn_last_shown_version",
            "google_dev_warn_last_shown_ms",
        )

        /** Retired per-slot reminder and quiet-hours keys, dropped and counted on import.
         *  These are also in [INTERNAL_NEVER_RESTORE_KEYS]. */
        val LEGACY_DROPPED_RESTORABLE_KEYS: Set<String> = setOf(
            "care_morning_reminder_minutes",
            "care_evening_reminder_minutes",
            "daily_care_quiet_hours_start_minutes",
            "daily_care_quiet_hours_end_minutes",
        )

        /** One-shot migration flag: protocol keys purge. */
        val PROTOCOLS_PURGE_MIGRATION_DONE_KEY =
            booleanPreferencesKey("protocols_purge_migration_done")
    }
}
