/*
 * Checks UserPreferencesRepositoryImpl against the app's own preferences DataStore under
 * Robolectric. It covers the defaults of an emptied store, the round trip of each setter, the
 * clamping of the reminder minute, the export and import filter built on USER_RESTORABLE_KEYS, and
 * the startup migrations that seed the reminder and purge retired keys. Most reads go through the
 * repository's flows with first(), so each assertion sees the last committed write. Some tests
 * also edit or read the raw DataStore directly, to plant legacy entries or check that they are
 * gone.
 */
package com.zenravan.babymonito.core

import android.app.Application
import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.ui.theme.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UserPreferencesRepositoryTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * The test and the repository hold this same DataStore, so a direct edit or clear here shows
     * up in the repository's flows.
     */
    private val dataStore = context.userPreferencesDataStore

    // Built as AppContainerImpl builds it, on the app's DataStore.
    private val repo: UserPreferencesRepository = UserPreferencesRepositoryImpl(dataStore)

    // The DataStore is a process-wide singleton: empty it so each test starts as a fresh install.
    @Before
    fun freshInstall() = runBlocking<Unit> { dataStore.edit { it.clear() } }

    @Test
    fun defaultsOnFreshInstallThenTheValuesWritten() = runBlocking {
        // These are the values reported for absent keys. 540 is 9 h 00 as a minute of the day, and
        // both version counters start at 0.
        assertEquals(ThemeMode.SYSTEM, repo.themeMode.first())
        assertTrue(repo.weightOutlierIndicatorEnabled.first())
        assertEquals(540, repo.careReminderMinutes.first())
        assertTrue(repo.notificationsCategoryDailyCareEnabled.first())
        assertFalse(repo.disclaimerSeen.first())
        assertEquals(emptySet<String>(), repo.scheduledAlarmUids.first())
        assertEquals(0, repo.googleDevWarnLastShownVersion.first())
        assertEquals(0L, repo.lastSeenVersionCode.first())

        repo.setThemeMode(ThemeMode.DARK)
        repo.setWeightOutlierIndicatorEnabled(false)
        // 8 × 60 + 30 = 510, the value asserted after the writes.
        repo.setCareReminderMinutes(8 * 60 + 30)
        repo.setNotificationsCategoryDailyCareEnabled(false)
        repo.setDisclaimerSeen(true)
        // One call stores both the version (7) and the time in ms (1_000), which are read back
        // separately below.
        repo.markGoogleWarningShown(7, 1_000L)
        repo.setLastSeenVersionCode(7L)
        repo.registerScheduledAlarm("care:daily")
        repo.registerScheduledAlarm("med:1")
        // Registering the same uid twice still leaves two elements, because the uids are kept as a
        // set.
        repo.registerScheduledAlarm("med:1")

        assertEquals(ThemeMode.DARK, repo.themeMode.first())
        assertFalse(repo.weightOutlierIndicatorEnabled.first())
        assertEquals(510, repo.careReminderMinutes.first())
        assertFalse(repo.notificationsCategoryDailyCareEnabled.first())
        assertTrue(repo.disclaimerSeen.first())
        assertEquals(7, repo.googleDevWarnLastShownVersion.first())
        assertEquals(1_000L, repo.googleDevWarnLastShownMs.first())
        assertEquals(7L, repo.lastSeenVersionCode.first())
        assertEquals(setOf("care:daily", "med:1"), repo.scheduledAlarmUids.first())

        repo.unregisterScheduledAlarm("care:daily")
        // Unregistering a uid that was never registered changes nothing and does not throw.
        repo.unregisterScheduledAlarm("absent")
        assertEquals(setOf("med:1"), repo.scheduledAlarmUids.first())
        repo.clearScheduledAlarmUids()
        assertEquals(emptySet<String>(), repo.scheduledAlarmUids.first())

        // The reminder is a minute of the day: out-of-range writes are clamped to 0..1439.
        repo.setCareReminderMinutes(1500)
        // 1500 is clamped to the upper bound 1439 (23 h 59), and -5 is clamped to 0 below.
        assertEquals(1439, repo.careReminderMinutes.first())
        repo.setCareReminderMinutes(-5)
        assertEquals(0, repo.careReminderMinutes.first())
    }

    @Test
    fun exportThenImportRestoresOnlyTheUserPreferences() = runBlocking {
        // Five user settings are written, plus two internal entries (an alarm uid and the
        // notification-permission flag) that must not travel.
        repo.setThemeMode(ThemeMode.LIGHT)
        repo.setWeightOutlierIndicatorEnabled(false)
        repo.setCareReminderMinutes(600)
        repo.setNotificationsCategoryDailyCareEnabled(false)
        repo.setDisclaimerSeen(true)
        repo.registerScheduledAlarm("care:daily")
        repo.markPostNotificationsAsked()

        val exported = repo.exportAllPreferences()
        // The exported key set equals the restorable key set exactly, so internal keys are not
        // exported and no restorable key is missing.
        assertEquals(UserPreferencesRepositoryImpl.USER_RESTORABLE_KEYS.keys, exported.keys)

        dataStore.edit { it.clear() }
        // The import returns the number of entries it wrote: one for each of the five user
        // settings exported above.
        assertEquals(5, repo.importRestorablePreferences(exported))
        assertEquals(ThemeMode.LIGHT, repo.themeMode.first())
        assertFalse(repo.weightOutlierIndicatorEnabled.first())
        assertEquals(600, repo.careReminderMinutes.first())
        assertFalse(repo.notificationsCategoryDailyCareEnabled.first())
        assertTrue(repo.disclaimerSeen.first())
        // Internal state is neither exported nor restored.
        assertEquals(emptySet<String>(), repo.scheduledAlarmUids.first())
        assertFalse(repo.hasAskedPostNotifications.first())

        // Out-of-range, mistyped, internal and legacy entries are dropped; the rest is written.
        dataStore.edit { it.clear() }
        // Of these six entries, only medical_disclaimer_seen is accepted. 1440 is one past the
        // 0..1439 range, "no" is a string where a boolean is expected, 5 is refused as a theme
        // value, and the last two keys are internal and legacy.
        val hostile = buildJsonObject {
            put("care_reminder_minutes", JsonPrimitive(1440))
            put("weight_outlier_indicator_enabled", JsonPrimitive("no"))
            put("user_theme_mode", JsonPrimitive(5))
            put("scheduled_alarm_uids", JsonArray(listOf(JsonPrimitive("x"))))
            put("care_morning_reminder_minutes", JsonPrimitive(420))
            put("medical_disclaimer_seen", JsonPrimitive(true))
        }
        assertEquals(1, repo.importRestorablePreferences(hostile))
        assertTrue(repo.disclaimerSeen.first())
        // Each rejected entry leaves its key absent, so the defaults from the first test are read
        // back.
        assertEquals(540, repo.careReminderMinutes.first())
        assertTrue(repo.weightOutlierIndicatorEnabled.first())
        assertEquals(ThemeMode.SYSTEM, repo.themeMode.first())
        assertEquals(emptySet<String>(), repo.scheduledAlarmUids.first())
        assertNull(repo.readLegacyMorningMinutesRaw())
    }

    @Test
    fun startupMigrationsSeedTheReminderAndPurgeRetiredKeys() = runBlocking {
        // Retired keys are built by name, so the test can plant entries that the repository no
        // longer sets itself.
        val morning = intPreferencesKey("care_morning_reminder_minutes")
        val firedProtocols = stringSetPreferencesKey("fired_protocol_uids")
        dataStore.edit {
            it[morning] = 0
            it[firedProtocols] = setOf("p")
            // Of these four uids, only care:daily is still present after both purges below.
            it[UserPreferencesRepositoryImpl.SCHEDULED_ALARM_UIDS_KEY] =
                setOf("care:morning", "care:evening", "protocol:a", "care:daily")
        }
        // A stored midnight is a value, not an absence.
        assertEquals(0, repo.readLegacyMorningMinutesRaw())
        // The legacy value is read before the migration and the purges run, since afterwards it
        // reads as null. The 540 fallback applies only when the key is absent.
        repo.applyCareReminderConsolidationMigration(repo.readLegacyMorningMinutesRaw() ?: 540)
        repo.purgeCareSlotsAndQuietHoursDataStoreKeys()
        repo.purgeProtocolDataStoreKeys()

        // The stored 0 was carried over instead of the 540 default, and the done flag is now set.
        assertEquals(0, repo.careReminderMinutes.first())
        assertTrue(repo.careReminderConsolidationMigrationDone.first())
        assertNull(repo.readLegacyMorningMinutesRaw())
        // This retired key is checked on the raw preferences.
        assertNull(dataStore.data.first()[firedProtocols])
        assertEquals(setOf("care:daily"), repo.scheduledAlarmUids.first())

        // A retried migration keeps the reminder already consolidated.
        repo.setCareReminderMinutes(600)
        // Running the migration again with another seed leaves the 600 written after the first run
        // in place.
        repo.applyCareReminderConsolidationMigration(540)
        assertEquals(600, repo.careReminderMinutes.first())
    }
}
