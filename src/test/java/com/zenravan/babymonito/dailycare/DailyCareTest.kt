/*
 * Drives the care tab of the real MainActivity under Robolectric, using the app's own container
 * and database. seedBaby leaves a single fresh active baby, and the first test ticks and unticks
 * checklist rows by click. It checks both the "done / total" counter on screen and the rows stored
 * for today, then changes the list through the settings screen and a directly built
 * DailyCareSettingsViewModel. The second test stays on the ViewModel alone and checks the add
 * dialog's label limits and its blank-label error. State persists between tests through the app
 * container, which is why seeding first archives every active baby.
 */
package com.zenravan.babymonito.dailycare

import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.dailycare.ui.DailyCareSettingsUiEvent
import com.zenravan.babymonito.feature.dailycare.ui.DailyCareSettingsViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The care tab and its settings, from the app's start with a baby. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1400dp")
class DailyCareTest {

    /**
     * The empty rule launches nothing: the activity is started by ActivityScenario in the test,
     * and the rule then queries that activity's composition.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: BabyMonitoApplication get() = ApplicationProvider.getApplicationContext()
    /**
     * These are the labels the checklist shows for a fresh baby; the counter reads "n / 5" against
     * these five.
     */
    private val seeded = listOf("Vitamin D", "Umbilical cord care", "Eye care", "Nose cleaning", "Bath")

    /**
     * Archives every active baby so the new one is the only active baby, and marks the disclaimer
     * as seen and the warning as shown with the current time. It returns the id of a baby born one
     * day (86_400_000 ms) ago.
     */
    private fun seedBaby(): Long = runBlocking {
        // The database outlives one test in the same JVM.
        app.container.babyRepository.getActiveBabies().first().forEach { app.container.babyRepository.archive(it.id) }
        app.container.userPreferencesRepository.setDisclaimerSeen(true)
        app.container.userPreferencesRepository.markGoogleWarningShown(7, System.currentTimeMillis())
        app.container.babyRepository.insert(BabyEntity(name = "Nora", birthdateMs = System.currentTimeMillis() - 86_400_000L))
    }

    /**
     * Polls for up to 5 s until at least one node matches (present) or none does (absent);
     * waitUntil throws when time runs out.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(5_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * Counts every node with this text, which is how the test tells the custom "Vitamin D" apart
     * from the built-in one with the same label.
     */
    private fun count(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().size

    /**
     * Requiring a click action keeps the match to the clickable row.
     */
    private fun row(text: String) = compose.onNode(hasText(text) and hasClickAction())

    /**
     * Reads the checks stored for today through the repository, so the assertions cover what was
     * persisted and not only what is drawn.
     */
    private fun todayChecks(babyId: Long) = runBlocking { app.container.dailyCareRepository.observeToday(babyId).first() }

    @Test
    fun checklistTicksAndUnticksAndSettingsShapeIt() {
        val babyId = seedBaby()
        ActivityScenario.launch(MainActivity::class.java).use {
            // The Tab role limits the match to the navigation tab labelled "Care".
            val tab = hasText("Care") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
            waitFor(tab)
            compose.onNode(tab).performClick()
            waitFor(hasText("0 / 5"))
            seeded.forEach { compose.onNodeWithText(it).assertExists() }

            row("Vitamin D").performClick()
            row("Eye care").performClick()
            waitFor(hasText("2 / 5"))
            // Two rows ticked give two stored checks. Unticking "Eye care" then leaves only the
            // check with kind id 1, the "Vitamin D" row.
            assertEquals(2, todayChecks(babyId).size)
            row("Eye care").performClick()
            waitFor(hasText("1 / 5"))
            assertEquals(listOf(1L), todayChecks(babyId).map { it.careKindId })

            // Settings: turn "Eye care" off. (A custom kind is added through the settings
            // ViewModel: a text field in a dialog never lets Robolectric go idle.)
            val settings = DailyCareSettingsViewModel(app.container.careKindRepository)
            settings.onShowAddDialog()
            // The custom kind reuses a built-in label on purpose, so two "Vitamin D" rows appear
            // later.
            settings.onAddDialogLabelChange("Vitamin D")
            settings.onConfirmAddCustom()
            compose.onNode(hasContentDescription("Daily care settings") and hasClickAction()).performClick()
            waitFor(hasContentDescription("Delete this care item"))
            // Confirming the add closed the dialog in the ViewModel's state.
            assertEquals(false, settings.uiState.value.addDialogVisible)
            row("Eye care").performClick()
            compose.onNode(hasContentDescription("Back") and hasClickAction()).performClick()

            // The total stays 5: the five seeded kinds, minus "Eye care" turned off, plus the
            // custom kind. The "Vitamin D" check is still the one done.
            waitFor(hasText("1 / 5"))
            assertEquals(2, count("Vitamin D"))
            compose.onNodeWithText("Eye care").assertDoesNotExist()

            // Delete the custom kind.
            compose.onNode(hasContentDescription("Daily care settings") and hasClickAction()).performClick()
            waitFor(hasContentDescription("Delete this care item"))
            // onNode needs exactly one match, so the custom kind is the only row here that offers
            // a delete button.
            compose.onNode(hasContentDescription("Delete this care item") and hasClickAction()).performClick()
            waitFor(hasContentDescription("Delete this care item"), present = false)
            compose.onNode(hasContentDescription("Back") and hasClickAction()).performClick()
            // Without the custom kind the total falls to 4, and the built-in "Vitamin D" check
            // still counts as done.
            waitFor(hasText("1 / 4"))
            assertEquals(1, count("Vitamin D"))
        }
    }

    @Test
    fun addDialogRulesAndBlankLabelError() {
        // No activity is launched here; the ViewModel works against the app container's
        // repository.
        val vm = DailyCareSettingsViewModel(app.container.careKindRepository)
        // Runs the coroutine work that the ViewModel posted to the main looper, so its result and
        // event are ready before they are read.
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        // Taken before any action, so the end of the test can prove that nothing was inserted.
        val before = runBlocking { app.container.careKindRepository.count() }

        vm.onShowAddDialog()
        vm.onAddDialogLabelChange("x".repeat(55)) // kept, flagged past 50
        assertEquals(55, vm.uiState.value.addDialogLabel.length)
        assertEquals(R.string.daily_care_settings_add_dialog_too_long, vm.uiState.value.addDialogError)
        vm.onAddDialogLabelChange("x".repeat(70)) // capped at 60
        assertEquals(60, vm.uiState.value.addDialogLabel.length)
        vm.onAddDialogLabelChange("   ")
        // A blank label raises no error while typing; it is refused only on confirm.
        assertNull(vm.uiState.value.addDialogError)

        vm.onConfirmAddCustom()
        idle()
        // Waits up to 5 s for the first one-shot event that the refused confirm emitted.
        val event = runBlocking { withTimeout(5_000) { vm.events.first() } }
        assertEquals(DailyCareSettingsUiEvent.ShowSnackbar(R.string.daily_care_settings_add_error), event)
        assertEquals(true, vm.uiState.value.addDialogVisible) // stays open to retry
        // The blank label inserted no row, so the count matches the one taken at the start.
        assertEquals(before, runBlocking { app.container.careKindRepository.count() })
    }
}
