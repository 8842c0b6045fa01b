/*
 * Drives the medication tab from a cold app start, mixing real UI checks with calls on a
 * separately built MedicationViewModel that shares the app container's repositories. A baby is
 * stored first so the app opens on Home. The tab is then found by its Tab role. Each step waits
 * for the screen, the ViewModel state or the repository before asserting. Notes are also read
 * straight from the repository through notes, so what is stored and what is drawn are checked
 * against each other.
 */
package com.zenravan.babymonito.medication

import android.os.Looper
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.medication.ui.MedicationViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The medication tab, from the app's start with a baby. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MedicationTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: BabyMonitoApplication get() = ApplicationProvider.getApplicationContext()
    /**
     * Matches any node that has a dialog among its ancestors, which separates the confirmation
     * button from text outside the dialog.
     */
    private val inDialog = hasAnyAncestor(isDialog())

    /**
     * Polls for up to 5 seconds until nodes matching matcher exist, or, with present set to false,
     * until none do; waitUntil fails the test on timeout.
     */
    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(5_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    /**
     * Idles the Robolectric main looper, where the ViewModel's coroutines run, then checks done.
     * It does this for at most 500 rounds with a 10 ms pause, about five seconds plus idling time,
     * before throwing.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        error("never reached")
    }

    /**
     * Takes one snapshot of the baby's notes by blocking until the repository flow's first value.
     */
    private fun notes(babyId: Long) = runBlocking { app.container.medicationRepository.observeNotesForBaby(babyId).first() }

    @Test
    fun addEditRejectEmptyAndDeleteANote() {
        val babyId = runBlocking {
        // The database outlives one test in the same JVM.
        app.container.babyRepository.getActiveBabies().first().forEach { app.container.babyRepository.archive(it.id) }
            // Marking the disclaimer as seen and the warning as shown keeps them from covering the
            // tabs.
            app.container.userPreferencesRepository.setDisclaimerSeen(true)
            app.container.userPreferencesRepository.markGoogleWarningShown(7, System.currentTimeMillis())
            // insert's result is the block's last expression, so it becomes babyId.
            app.container.babyRepository.insert(BabyEntity(name = "Nora", birthdateMs = System.currentTimeMillis() - 86_400_000L))
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            // The Tab role keeps the match off any other node that shows the same word.
            val tab = hasText("Medication") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)
            waitFor(tab)
            compose.onNode(tab).performClick()
            waitFor(hasText("No medication notes"))

            // Add, edit and the empty label go through the screen's ViewModel: a text field in a
            // dialog never lets Robolectric go idle.
            val vm = MedicationViewModel(app.container.medicationRepository, app.container.babyRepository)
            // The active baby arrives asynchronously, so the actions below wait for it.
            idleUntil { vm.uiState.value.activeBaby != null }
            vm.onOpenAddDialog()
            vm.onLabelChanged("Paracetamol")
            vm.onNotesChanged("2.5 ml")
            vm.onSaveNote()
            idleUntil { !vm.uiState.value.dialogOpen }
            waitFor(hasText("Paracetamol", substring = true))
            // The Today heading must sit above the new row, so a note saved now is grouped under
            // today.
            assertTrue(compose.onNodeWithText("Today").getBoundsInRoot().top <
                compose.onNodeWithText("Paracetamol", substring = true).getBoundsInRoot().top)
            idleUntil { notes(babyId).isNotEmpty() }
            // single fails unless exactly one note is stored for this baby, and the free-text
            // field must hold what was typed.
            val id = notes(babyId).single().also { assertEquals("2.5 ml", it.notes) }.id

            vm.onStartEditNote(id)
            // Starting an edit opens the dialog asynchronously, prefilled from the stored note.
            idleUntil { vm.uiState.value.dialogOpen }
            assertEquals("Paracetamol", vm.uiState.value.dialogLabelInput)
            vm.onLabelChanged("Ibuprofen")
            vm.onSaveNote()
            waitFor(hasText("Ibuprofen", substring = true))
            compose.onNodeWithText("Paracetamol", substring = true).assertDoesNotExist()

            vm.onOpenAddDialog()
            vm.onSaveNote()
            // Saving a new note with no label sets this error resource.
            assertEquals(R.string.medication_note_label_error_empty, vm.uiState.value.dialogLabelError)
            assertTrue(vm.uiState.value.dialogOpen)
            vm.onCloseDialog()
            // Only the edited note remains: the rejected empty one was never stored, and the edit
            // did not add a second row.
            assertEquals(listOf("Ibuprofen"), notes(babyId).map { it.label })

            // Delete asks first.
            val row = compose.onNode(hasText("Ibuprofen", substring = true) and hasClickAction())
            // The row exposes Delete as an accessibility custom action; first throws if no action
            // carries that label.
            val delete = row.fetchSemanticsNode().config[SemanticsActions.CustomActions].first { it.label == "Delete" }
            // runOnIdle invokes the action on the UI thread once composition has settled.
            compose.runOnIdle { delete.action() }
            waitFor(hasText("Delete this note?"))
            // While the confirmation is shown, the note is still stored.
            assertEquals(1, notes(babyId).size)
            compose.onNode(hasText("Delete") and inDialog).performClick()
            waitFor(hasText("No medication notes"))
        }
        // Checked after the activity closes: the confirmed delete removed the row from the
        // repository.
        assertTrue(notes(babyId).isEmpty())
    }
}
