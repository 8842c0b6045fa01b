/*
 * Drives onboarding end to end through MainActivity on Robolectric, and checks the form rules
 * directly on OnboardingViewModel. All tests share the application's container and its database,
 * which survives between tests in one JVM. For that reason each test starts by archiving the
 * active babies, and UI steps wait on semantics matchers rather than on fixed delays.
 */
package com.zenravan.babymonito.baby

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.AppDatabase
import com.zenravan.babymonito.datatransfer.TestDocumentsHost
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.feature.baby.ui.OnboardingViewModel
import java.nio.file.Files
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Onboarding on a fresh install, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class OnboardingTest {

    /**
     * An empty rule owns no activity; it attaches to whatever ActivityScenario launches, which
     * lets one test start MainActivity twice.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: BabyMonitoApplication get() = ApplicationProvider.getApplicationContext()
    /**
     * Matches nodes inside a dialog window, which tells a dialog's OK apart from any other OK on
     * screen.
     */
    private val inDialog = hasAnyAncestor(isDialog())

    /** The database outlives one test in the same JVM: start each from no active baby. */
    @Before
    fun noBaby() = runBlocking {
        // Archiving removes babies from the active list that storedBabies reads, and that list is
        // all the later assertions look at.
        storedBabies().forEach { app.container.babyRepository.archive(it.id) }
    }

    private fun storedBabies() = runBlocking { app.container.babyRepository.getActiveBabies().first() }

    /**
     * Writes both preference flags before every launch, so every test reaches the app under the
     * same settings.
     */
    private fun launch(): ActivityScenario<MainActivity> {
        runBlocking {
            app.container.userPreferencesRepository.setDisclaimerSeen(true)
            app.container.userPreferencesRepository.markGoogleWarningShown(7, System.currentTimeMillis())
        }
        return ActivityScenario.launch(MainActivity::class.java)
    }

    /**
     * Polls the semantics tree for up to 5 seconds until matching nodes exist, or, with present
     * set to false, until none do. On timeout the wait throws and the test fails.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(5_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    @Test
    fun emptyNameShowsItsErrorAndAValidFormStoresTheBabyAndOpensHome() {
        launch().use {
            waitFor(hasText("Welcome!"))
            val name = compose.onNodeWithTag("onboarding_name_field")
            // Typing one letter and then clearing it leaves the field empty after an edit; at that
            // point the test expects the required-name error and a disabled submit button.
            name.performTextInput("L")
            name.performTextClearance()
            compose.onNodeWithText("Enter a first name").assertExists()
            compose.onNodeWithTag("onboarding_cta").assertIsNotEnabled()
            assertTrue(storedBabies().isEmpty())

            name.performTextInput("Lina")
            compose.onNodeWithTag("onboarding_birthdate_field").performClick()
            waitFor(hasText("OK") and inDialog)
            // The picker's row for today is matched by its date written out in US English, as a
            // substring of a clickable label.
            val today = LocalDate.now(ZoneId.systemDefault())
            val label = today.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US))
            compose.onNode(hasText(label, substring = true) and hasClickAction()).performClick()
            compose.onNode(hasText("OK") and inDialog).performClick()
            compose.onNodeWithText("Girl").performClick()
            compose.onNodeWithTag("onboarding_cta").performClick()
            waitFor(hasText("Welcome!"), present = false)
            waitFor(hasText("Lina", substring = true))
        }
        val baby = storedBabies().single()
        assertEquals("Lina", baby.name)
        assertEquals(BabySex.FEMALE, baby.sex)
        // The birthdate picked in the dialog must come back as that day's UTC midnight, in epoch
        // milliseconds.
        assertEquals(LocalDate.now().atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli(), baby.birthdateMs)
        // A second start opens Home directly.
        launch().use {
            waitFor(hasText("Lina", substring = true))
            compose.onNodeWithText("Welcome!").assertDoesNotExist()
        }
    }

    @Test
    // Robolectric's default screen: at 480x1400 dp it never finishes laying out a dialog that holds a text field.
    @Config(qualifiers = "w320dp-h470dp")
    fun importReplacesIntoTheFreshInstallShowsItsSummaryThenHome() {
        // A backup of another install, written by the app's own export.
        val host = TestDocumentsHost.install(Files.createTempDirectory("docs").toFile())
        val backup = host.uriFor("backup.bam")
        // The baby is written and exported with a passphrase, then every table is cleared, so the
        // install looks fresh while the backup file still holds that baby.
        runBlocking(Dispatchers.IO) {
            app.container.babyRepository.insert(BabyEntity(name = "Noé", birthdateMs = System.currentTimeMillis()))
            host.file(backup).outputStream().use { app.container.dataTransferRepository.exportTo(it, "correct horse battery".toCharArray()) }
            AppDatabase.getInstance(app).clearAllTables()
        }
        launch().use { scenario ->
            waitFor(hasText("Import existing data"))
            compose.onNodeWithText("Import existing data").performClick()
            waitFor(hasText("Restore data from a file", substring = true))
            compose.onNodeWithText("Export my data").assertDoesNotExist()
            compose.onNodeWithText("Import data").performClick()
            compose.waitForIdle()
            // The picker is answered through Robolectric's shadow: the intent the activity started
            // for a result gets RESULT_OK with the backup's URI, as if a document had been chosen.
            // The waitForIdle above lets the click start that intent first.
            scenario.onActivity { activity ->
                val shadow = shadowOf(activity)
                shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(backup))
            }
            waitFor(hasSetTextAction() and hasText("Passphrase"))
            compose.onNode(hasSetTextAction() and hasText("Passphrase")).performTextInput("correct horse battery")
            compose.onNode(hasText("OK") and inDialog).performClick()
            // Three confirmations follow in this order; when several clickable nodes share a
            // label, the last match is clicked.
            for (step in listOf("Continue", "Replace", "Replace")) {
                waitFor(hasText(step) and hasClickAction())
                compose.onAllNodes(hasText(step) and hasClickAction()).onLast().performClick()
            }
            waitFor(hasText("Import complete"))
            compose.onNode(hasText("Close") and hasClickAction()).performClick()
            waitFor(hasText("Noé", substring = true))
            compose.onNodeWithText("Welcome!").assertDoesNotExist()
        }
        assertEquals(listOf("Noé"), storedBabies().map { it.name })
    }

    @Test
    fun fieldRulesGateTheSubmit() {
        // 15 June 2026: the window is 15 June 2024 .. 15 June 2026, both included.
        val clock = Clock.fixed(Instant.parse("2026-06-15T10:00:00Z"), ZoneOffset.UTC)
        // A fixed clock pins today's date, so the 730-day window in these checks does not move
        // with the real date.
        val vm = OnboardingViewModel(app.container.babyRepository, app.container.careReminderScheduler, clock)
        // Turns an ISO date into its UTC midnight in epoch milliseconds, the same form in which
        // the birthdate is stored.
        fun day(date: String) = LocalDate.parse(date).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

        vm.onSubmit() // nothing entered: the birthdate is required first
        assertEquals(R.string.onboarding_birthdate_error_required, vm.uiState.value.birthdateError)

        // 31 characters is one over the limit; the check after this one shows that 30 are
        // accepted.
        vm.onNameChange("x".repeat(31))
        assertEquals(R.string.onboarding_baby_name_error_too_long, vm.uiState.value.nameError)
        vm.onNameChange("  ${"x".repeat(30)}  ") // trimmed before counting
        assertNull(vm.uiState.value.nameError)
        vm.onSexChange(BabySex.MALE)

        vm.onBirthdateChange(day("2024-06-14")) // 731 days back
        assertEquals(R.string.onboarding_birthdate_error_too_old, vm.uiState.value.birthdateError)
        // A submit with an error in the form must store nothing, which the empty list below
        // confirms after both tries.
        vm.onSubmit()
        vm.onBirthdateChange(day("2026-06-16"))
        assertEquals(R.string.onboarding_birthdate_error_future, vm.uiState.value.birthdateError)
        vm.onSubmit()
        assertTrue(storedBabies().isEmpty())

        // The lower bound is inclusive: one day later than the too-old case clears the error, and
        // with the name and sex already set the form becomes valid.
        vm.onBirthdateChange(day("2024-06-15")) // exactly 730 days back
        assertNull(vm.uiState.value.birthdateError)
        assertTrue(vm.uiState.value.isFormValid)
    }
}
