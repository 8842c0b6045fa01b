/*
 * Tests the validation and status rules of the profile and notifications settings ViewModels
 * without drawing any screen. The profile ViewModel gets a fixed UTC clock, so the birthdate
 * bounds are exact day counts. Each test starts from cleared preferences with earlier babies
 * archived. State changes run in viewModelScope and are awaited by idling the main looper in
 * await, while synchronous rules are read straight from uiState.value.
 */
package com.zenravan.babymonito.settings

import android.os.Looper
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.userPreferencesDataStore
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.settings.ui.NotificationsSettingsViewModel
import com.zenravan.babymonito.feature.settings.ui.NotificationsStatus
import com.zenravan.babymonito.feature.settings.ui.ProfileSettingsViewModel
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The rules under the profile form and the notifications status row, through their ViewModels. */
@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {

    private val app get() = ApplicationProvider.getApplicationContext<BabyMonitoApplication>()
    private val prefs get() = app.container.userPreferencesRepository

    private val today = LocalDate.of(2026, 6, 15)
    /**
     * A fixed day and a clock at 10:00 UTC on it make today's date independent of when the test
     * runs.
     */
    private val clock = Clock.fixed(today.atTime(10, 0).toInstant(ZoneOffset.UTC), ZoneOffset.UTC)
    /**
     * Epoch milliseconds of the date's UTC midnight, the form in which the birthdates below are
     * passed.
     */
    private fun utcMidnight(date: LocalDate) = date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

    @Before
    fun freshInstall() = runBlocking<Unit> {
        // Removing every key returns each preference to its default, including the reminder time
        // the last test waits to see change.
        app.userPreferencesDataStore.edit { it.clear() }
        // The database outlives a test: archive the babies of earlier tests.
        app.container.babyRepository.getActiveBabies().first().forEach { app.container.babyRepository.archive(it.id) }
    }

    /** Runs the main looper (viewModelScope) until [predicate] holds. */
    private fun <T> StateFlow<T>.await(predicate: (T) -> Boolean): T {
        // About five seconds at most: 500 rounds of idling the main looper, each followed by a 10
        // ms pause.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (predicate(value)) return value
            Thread.sleep(10)
        }
        fail("never reached: $value")
        // fail always throws, but Kotlin sees it as returning Unit, so this throw ends the
        // function without a value.
        error("unreachable")
    }

    @Test
    fun profileNameAndBirthdateRules() {
        runBlocking { app.container.babyRepository.insert(BabyEntity(name = "Nora", birthdateMs = utcMidnight(today.minusDays(14)))) }
        val vm = ProfileSettingsViewModel(app.container.babyRepository, prefs, clock)
        val state = vm.uiState
        // Once loading ends, the stored baby's name and a birthdate 14 days back make the loaded
        // form valid.
        assertTrue(state.await { !it.isLoading }.isFormValid)

        vm.onNameChange("   ")
        assertEquals(R.string.onboarding_baby_name_error_empty, state.value.nameError)
        assertFalse(state.value.isFormValid)
        // 31 characters, one over the 30 that pass below.
        vm.onNameChange("a".repeat(31))
        assertEquals(R.string.onboarding_baby_name_error_too_long, state.value.nameError)
        // Counted after trimming: 30 characters between spaces are fine.
        vm.onNameChange("  " + "a".repeat(30) + " ")
        assertNull(state.value.nameError)
        assertTrue(state.value.isFormValid)

        // Bounds are inclusive: today and 730 days ago (UTC midnights).
        vm.onBirthdateChange(utcMidnight(today))
        assertNull(state.value.birthdateError)
        // With the clock at 10:00 UTC, tomorrow's midnight lies in the future.
        vm.onBirthdateChange(utcMidnight(today.plusDays(1)))
        assertEquals(R.string.onboarding_birthdate_error_future, state.value.birthdateError)
        vm.onBirthdateChange(utcMidnight(today.minusDays(730)))
        assertNull(state.value.birthdateError)
        vm.onBirthdateChange(utcMidnight(today.minusDays(731)))
        assertEquals(R.string.onboarding_birthdate_error_too_old, state.value.birthdateError)
        vm.onBirthdateChange(null)
        assertEquals(R.string.onboarding_birthdate_error_required, state.value.birthdateError)

        // An invalid form is not saved; a valid one is saved trimmed.
        vm.onSubmit()
        // The birthdate is still null here, so the invalid form never starts submitting.
        assertFalse(state.value.isSubmitting)
        vm.onBirthdateChange(utcMidnight(today.minusDays(3)))
        vm.onNameChange("  Mia ")
        vm.onSubmit()
        // The save runs in viewModelScope, so the looper is idled until submitting has finished.
        state.await { !it.isSubmitting }
        // single also shows that the save changed the one active baby instead of adding another.
        val saved = runBlocking { app.container.babyRepository.getActiveBabies().first().single() }
        assertEquals("Mia", saved.name)
        assertEquals(utcMidnight(today.minusDays(3)), saved.birthdateMs)
    }

    @Test
    fun statusRowDeniedNotificationsWinThenInexactAlarmsThenOk() {
        val vm = NotificationsSettingsViewModel(prefs)
        val state = vm.uiState
        // Hidden until the permissions are first known.
        assertEquals(NotificationsStatus.Hidden, state.await { it.notificationsCategoryDailyCareEnabled }.notificationsStatus)

        vm.refreshNotificationsStatus(canScheduleExact = false, areNotificationsEnabled = false)
        // Notifications being off wins even though exact alarms are also denied.
        assertEquals(NotificationsStatus.PostNotificationsDenied, state.value.notificationsStatus)
        vm.refreshNotificationsStatus(canScheduleExact = false, areNotificationsEnabled = true)
        assertEquals(NotificationsStatus.InexactAlarms, state.value.notificationsStatus)
        vm.refreshNotificationsStatus(canScheduleExact = true, areNotificationsEnabled = true)
        assertEquals(NotificationsStatus.Ok, state.value.notificationsStatus)

        // With the daily-care category off, inexact alarms no longer matter; the status follows
        // the switch without a new refresh.
        vm.refreshNotificationsStatus(canScheduleExact = false, areNotificationsEnabled = true)
        vm.onNotificationsCategoryDailyCareToggle(false)
        assertEquals(NotificationsStatus.Ok, state.await { !it.notificationsCategoryDailyCareEnabled }.notificationsStatus)
        // The toggle is also written to the preferences, not only to the state.
        assertFalse(runBlocking { prefs.notificationsCategoryDailyCareEnabled.first() })

        // Out-of-range times are clamped per field.
        vm.onCareReminderTimeChange(25, 70)
        // 25 clamps to 23 and 70 to 59, giving 23 × 60 + 59 = 1439 minutes. Awaiting a change from
        // the default 540 lets the asynchronous store finish first.
        assertEquals(23 * 60 + 59, state.await { it.careReminderMinutes != 540 }.careReminderMinutes)
    }
}
