package com.zenravan.babymonito.home

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.getBoundsInRoot
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.feeding.data.ChronoSession
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home, from the app's start, with a baby and one event of each kind stored. */
@RunWith(RobolectricTestRunner::class)
// Only the height is raised: a width qualifier freezes dialogs holding a text field
// (robolectric/robolectric#8460).
@Config(qualifiers = "h1400dp")
class HomeScreenTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val zone = ZoneId.systemDefault()
    private val today = LocalDate.now(zone)
    private fun at(date: LocalDate, hour: Int, minute: Int) =
        date.atTime(hour, minute).atZone(zone).toInstant().toEpochMilli()

    private var feedingId = 0L
    private var diaperId = 0L

    /** Stores a baby born two days ago at noon and today's events a few minutes after midnight. */
    private fun seed(disclaimerSeen: Boolean = true) = runBlocking {
        val c = app.container
        c.userPreferencesRepository.setDisclaimerSeen(disclaimerSeen)
        c.userPreferencesRepository.markGoogleWarningShown(7, System.currentTimeMillis())
        val babyId = c.babyRepository.insert(BabyEntity(name = "Nora", birthdateMs = at(today.minusDays(2), 12, 0)))
        feedingId = c.feedingRepository.insert(
            FeedingEntity(babyId = babyId, timestampDebut = at(today, 0, 4), type = FeedingType.BOTTLE, seinDebut = null, volumeMl = 120),
        )
        diaperId = c.diaperRepository.insert(
            DiaperEntity(babyId = babyId, occurredAtMs = at(today, 0, 3), type = DiaperType.URINE, urineQuantity = 2),
        )
        val kindId = c.careKindRepository.getAllSnapshot().first().id
        c.dailyCareRepository.check(babyId, kindId, at(today, 0, 2))
        c.medicationRepository.insertNote(MedicationNoteEntity(babyId = babyId, label = "Paracetamol", takenAtMs = at(today, 0, 1)))
        c.weightRepository.insert(WeightEntity(babyId = babyId, measuredAtMs = at(today.minusDays(1), 12, 0), weightGrams = 3600))
    }

    private fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) = compose.waitUntil(5_000) {
        compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present
    }

    /** A node of the timeline (the bottom bar also shows "Weight"). */
    private fun row(text: String) = compose.onNode(hasText(text) and hasAnyAncestor(hasScrollAction()))

    private fun top(text: String) = row(text).getBoundsInRoot().top

    private val inDialog = hasAnyAncestor(isDialog())

    private fun openDiaperEditAndPick(date: LocalDate) {
        waitFor(hasText("Urine"))
        row("Urine").performClick()
        waitFor(hasText("Edit diaper"))
        compose.onNode(hasText("Date and time") and inDialog, useUnmergedTree = true).performClick()
        waitFor(hasText("OK"))
        if (date.month != today.month) compose.onNode(hasContentDescription("Change to previous month")).performClick()
        val label = date.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US))
        compose.onNode(hasText(label, substring = true) and hasClickAction()).performClick()
        compose.onNode(hasText("OK") and inDialog).performClick() // date
        compose.waitForIdle()
        compose.onNode(hasText("OK") and inDialog).performClick() // time, unchanged
        compose.waitForIdle()
    }

    @After
    fun dropDatabase() = resetAppDatabase()

    @Test
    fun disclaimerShowsOnceAndNotAfterAcknowledgement() {
        seed(disclaimerSeen = false)
        launch().use {
            waitFor(hasText("I understand"))
            compose.onNodeWithText("I understand").performClick()
            waitFor(hasText("I understand"), present = false)
        }
        assertTrue(runBlocking { app.container.userPreferencesRepository.disclaimerSeen.first() })
        launch().use {
            waitFor(hasText("Nora"))
            compose.onNodeWithText("I understand").assertDoesNotExist()
        }
    }

    @Test
    fun timelineListsNewestFirstUnderDayHeadersAndFilterBubbleToggles() {
        seed()
        launch().use {
            waitFor(hasText("Paracetamol"))
            compose.onNodeWithText("1 feeds · 1 wet · 0 dirty", substring = true).assertExists()
            val order = listOf("Today", "Bottle", "Urine", "Paracetamol", "Yesterday", "Weight").map(::top)
            assertEquals(order.sorted(), order)

            val diapers = hasContentDescription("Filter: Diapers")
            compose.onNode(diapers).performClick()
            waitFor(hasText("Bottle"), present = false)
            row("Urine").assertExists()
            row("Paracetamol").assertDoesNotExist()
            compose.onNode(diapers).performClick()
            waitFor(hasText("Bottle"))
        }
    }

    @Test
    fun deletingAFeedingAsksThenRemovesIt() {
        seed()
        launch().use {
            waitFor(hasText("Bottle"))
            val row = compose.onNode(hasText("Bottle") and hasClickAction())
            val delete = row.fetchSemanticsNode().config[SemanticsActions.CustomActions].first { it.label == "Delete" }
            compose.runOnIdle { delete.action() }
            waitFor(hasText("Delete this feeding?"))
            compose.onNode(hasText("Delete") and inDialog).performClick()
            compose.waitUntil(5_000) { runBlocking { app.container.feedingRepository.findById(feedingId) } == null }
            waitFor(hasText("Bottle"), present = false)
        }
    }

    @Test
    fun editingADiaperSavesTypeAndTime() {
        seed()
        val yesterday = today.minusDays(1)
        launch().use {
            openDiaperEditAndPick(yesterday)
            compose.onNode(hasText("Stool") and inDialog).performClick()
            compose.onNode(hasText("Save") and inDialog).performClick()
            waitFor(hasText("Edit diaper"), present = false)
            assertTrue(top("Stool") > top("Yesterday"))
        }
        val saved = runBlocking { app.container.diaperRepository.findById(diaperId) }!!
        assertEquals(DiaperType.STOOL, saved.type)
        assertEquals(at(yesterday, 0, 3), saved.occurredAtMs)
    }

    @Test
    fun editBeforeTheBirthShowsItsError() {
        seed()
        launch().use {
            // The baby was born at noon two days ago; 00:03 that day is before the birth.
            openDiaperEditAndPick(today.minusDays(2))
            compose.onNode(hasText("Save") and inDialog).performClick()
            waitFor(hasText("Edit diaper") and inDialog)
            compose.onNodeWithText("can't be before", substring = true, ignoreCase = true).assertExists()
        }
        assertEquals(at(today, 0, 3), runBlocking { app.container.diaperRepository.findById(diaperId) }!!.occurredAtMs)
    }

    @Test
    fun chronoCardOpensTheChronoScreen() {
        seed()
        val now = System.currentTimeMillis()
        app.chronoSessionManager.publish(
            ChronoSession(
                sessionStartTs = now - 60_000L, segmentStartTs = now - 60_000L, activeSein = Sein.GAUCHE,
                seinDebut = Sein.GAUCHE, partialGaucheMs = 0L, partialDroiteMs = 0L,
            ),
        )
        launch().use {
            waitFor(hasText("Feeding ·", substring = true))
            compose.onNodeWithText("Feeding ·", substring = true).performClick()
            waitFor(hasText("Pause"))
        }
    }
}
