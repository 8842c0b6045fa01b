/*
 * Exercises the settings screens through MainActivity on a tall fixed-size screen. Each test
 * starts with cleared preferences, the start-up overlays marked as seen, and a single active baby
 * born 20 days before today; launchSettings then opens the hub from Home. The helpers always wait
 * before acting: click waits for the text, clicks and idles, and back sends a back press through
 * the activity's dispatcher. The tests check navigation, what each screen stores in preferences or
 * the database, and what is read back after a restart, a language change or a permission change.
 */
package com.zenravan.babymonito.settings

import android.app.NotificationManager
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.core.os.LocaleListCompat
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.userPreferencesDataStore
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.ui.theme.ThemeMode
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager

/** The settings screens, from the app's start with one baby stored. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class SettingsScreensTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app get() = ApplicationProvider.getApplicationContext<BabyMonitoApplication>()
    private val prefs get() = app.container.userPreferencesRepository

    @Before
    fun seed() = runBlocking<Unit> {
        // Clearing all preferences before setting the two start-up flags gives every test the same
        // defaults, such as the 09:00 reminder.
        app.userPreferencesDataStore.edit { it.clear() }
        prefs.setDisclaimerSeen(true)
        prefs.markGoogleWarningShown(7, System.currentTimeMillis())
        // The database outlives a test: archive the babies of earlier tests.
        app.container.babyRepository.getActiveBabies().first().forEach { app.container.babyRepository.archive(it.id) }
        // A UTC midnight 20 days before today's local date.
        val birth = LocalDate.now().minusDays(20).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
        app.container.babyRepository.insert(BabyEntity(name = "Nora", birthdateMs = birth))
    }

    /**
     * Polls for up to 5 seconds until matching nodes exist, or, with present false, until none do.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(5_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * Substring matching also finds labels inside longer texts, such as the status row messages.
     */
    private fun waitForText(text: String) = waitFor(hasText(text, substring = true))

    /**
     * The node may not be composed yet, so it is awaited before the exact-text click; waitForIdle
     * lets the navigation settle before the next step.
     */
    private fun click(text: String) {
        waitForText(text)
        compose.onNodeWithText(text).performClick()
        compose.waitForIdle()
    }

    private fun back(scenario: ActivityScenario<MainActivity>) {
        // onActivity runs the back press on the main thread, through the same dispatcher the
        // system back button uses.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    /** Starts the app and opens the settings hub from Home's header. */
    private fun launchSettings(): ActivityScenario<MainActivity> {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Home's settings button is found by its content description.
        waitFor(hasContentDescription("Settings"))
        compose.onNode(hasContentDescription("Settings")).performClick()
        waitForText("Baby profile")
        return scenario
    }

    @Test
    fun hubOpensEachOfItsScreens() {
        // Each hub entry is paired with a text that shows its target screen has opened.
        val targets = listOf(
            "Baby profile" to "First name",
            "Appearance" to "Theme",
            "Language" to "App language",
            "Notifications" to "Open system settings",
            "Daily care" to "Daily care settings",
            "My data" to "Restore data from a file",
            "About" to "View the source code",
        )
        launchSettings().use { scenario ->
            for ((entry, marker) in targets) {
                click(entry)
                waitForText(marker)
                back(scenario)
                // Waiting for the hub again makes sure back returned there before the next entry
                // is clicked.
                waitForText("Baby profile")
            }
        }
    }

    @Test
    fun profileSavesTheNewNameShownOnHomeAndRejectsAnEmptyOne() {
        launchSettings().use { scenario ->
            click("Baby profile")
            waitForText("Nora")
            val name = compose.onNode(hasSetTextAction() and hasText("Nora"))
            // Clearing the field triggers the empty-name error awaited next.
            name.performTextClearance()
            waitForText("Enter a first name")
            // Once cleared, the field is found by its label instead of its value.
            compose.onNode(hasSetTextAction() and hasText("First name")).performTextInput("Léa")
            click("Save")
            waitForText("Changes saved")
            // The new name reaches the database, not only the screen.
            assertEquals("Léa", runBlocking { app.container.babyRepository.getActiveBabies().first().single().name })
            back(scenario)
            // Two backs lead from the profile through the hub to Home, where the new name is
            // shown.
            back(scenario)
            waitForText("Léa")
        }
    }

    @Test
    fun darkThemeIsStoredAndSurvivesARestart() {
        launchSettings().use {
            click("Appearance")
            click("Dark")
            // Closing only after the stored theme is DARK ensures the second launch reads it from
            // storage.
            compose.waitUntil(5_000) { runBlocking { prefs.themeMode.first() } == ThemeMode.DARK }
        }
        launchSettings().use {
            click("Appearance")
            waitForText("Dark")
            // The Dark option is selected on a fresh launch, so it was read back from the stored
            // preference.
            compose.onNode(hasText("Dark") and isSelectable()).assertIsSelected()
        }
    }

    @Test
    fun choosingFrenchShowsTheScreensInFrench() {
        launchSettings().use { scenario ->
            click("Language")
            click("Français")
            // The pick is stored as the application locales with the tag fr.
            assertEquals("fr", AppCompatDelegate.getApplicationLocales().toLanguageTags())
            // Robolectric's LocaleManager only stores the choice; apply it as the system does.
            RuntimeEnvironment.setQualifiers("+fr")
            // Recreating the activity makes it load resources for the new qualifier.
            scenario.recreate()
            waitForText("Langue de l'application")
            compose.onNode(hasText("Français") and isSelectable()).assertIsSelected()
            back(scenario)
            waitForText("Profil du bébé")
            click("Notifications")
            waitForText("Ouvrir les réglages du système")
            // The activity's resources now resolve in French, so the locale-tagged string reads
            // fr.
            scenario.onActivity { assertEquals("fr", it.getString(R.string.content_locale_tag)) }
        }
        // Runs after the scenario closes and returns the app to the system locale for later tests.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    @Test
    fun reminderTimeIsStoredAndTheStatusRowFollowsThePermissions() {
        // With exact alarms allowed and notifications on, the status row starts as enabled.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        launchSettings().use { scenario ->
            click("Notifications")
            waitForText("Notifications are enabled")

            // Cleared preferences leave the reminder at its 09:00 default, which this label shows.
            click("Reminder at 09:00")
            val inDialog = hasAnyAncestor(isDialog())
            compose.onNode(hasContentDescription("8 hours") and inDialog).performClick()
            // The picker takes the hour first; this switch moves it to minutes before 30 is
            // picked.
            compose.onNode(hasContentDescription("Select minutes", substring = true) and inDialog).performClick()
            compose.waitForIdle()
            compose.onNode(hasContentDescription("30 minutes") and inDialog).performClick()
            compose.onNode(hasText("OK") and inDialog).performClick()
            waitForText("Reminder at 08:30")
            // 8 × 60 + 30 = 510 minutes must reach the stored preference, not only the label.
            compose.waitUntil(5_000) { runBlocking { prefs.careReminderMinutes.first() } == 8 * 60 + 30 }

            // Exact alarms denied: the reminders may be late.
            ShadowAlarmManager.setCanScheduleExactAlarms(false)
            // Dropping to STARTED and back to RESUMED makes the screen read the permissions again.
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            waitForText("may arrive a few minutes late")

            // Notifications blocked: that wins over the exact-alarm state.
            val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            shadowOf(nm).setNotificationsEnabled(false)
            scenario.moveToState(Lifecycle.State.STARTED)
            scenario.moveToState(Lifecycle.State.RESUMED)
            waitForText("Notifications are blocked for this app")
        }
    }

    @Test
    fun aboutOpensLicensesWhichListsItsLibraries() {
        launchSettings().use {
            click("About")
            click("Open-source licenses")
            for (library in listOf("AndroidX", "Room", "Lazysodium", "libsodium", "Desugar JDK Libs")) {
                waitForText(library)
            }
            // Checked without waiting, because the libraries awaited above show the list has been
            // drawn.
            compose.onNodeWithText("Mozilla Public License 2.0").assertExists()
        }
    }
}
