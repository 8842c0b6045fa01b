/*
 * Drives FeedingFormViewModel directly against the app's shared repositories and a hand-moved
 * TestClock, then checks either the row a save writes or the error a refused save shows. form()
 * returns a ViewModel only after its first load has finished. saveAndAwaitBack() collects the
 * events the ViewModel emits and waits for NavigateBack. The database outlives a test, so the rows
 * present when the class is built are kept in earlier, and feedings() reports only the new ones.
 * The field order matters: babyId must be set before earlier reads the feedings for that baby.
 */
package com.zenravan.babymonito.feature.feeding

import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingFormType
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.feeding.ui.FeedingFormUiEvent
import com.zenravan.babymonito.feature.feeding.ui.FeedingFormViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedingFormTest {
    private val clock = TestClock()
    /**
     * Clears any chrono session and returns the active baby, inserting one if none exists; it runs
     * before earlier because allFeedings() reads babyId.
     */
    private val babyId = activeBabyWithoutSession(clock)

    /**
     * Waits until uiState reports isLoading false, so each test's inputs land on a form that has
     * finished loading.
     */
    private fun form(type: FeedingFormType) = FeedingFormViewModel(
        formType = type,
        babyRepository = app().container.babyRepository,
        feedingRepository = app().container.feedingRepository,
        clock = clock,
    ).also { vm -> waitUntil { !vm.uiState.value.isLoading } }

    /**
     * first() takes the flow's current list for the baby.
     */
    private fun allFeedings(): List<FeedingEntity> =
        runBlocking { app().container.feedingRepository.observeForBaby(babyId).first() }
    /**
     * JUnit builds a new instance for each test, so this snapshot is taken afresh before every
     * test body; rows are compared by entity equality.
     */
    private val earlier = allFeedings().toSet()

    /** Rows this test added (the database outlives a test). */
    private fun feedings(): List<FeedingEntity> = allFeedings().filter { it !in earlier }

    private fun FeedingFormViewModel.saveAndAwaitBack() {
        // The list is synchronized because the collector appends on whichever thread emits while
        // waitUntil reads it on the test thread.
        val events = java.util.Collections.synchronizedList(mutableListOf<FeedingFormUiEvent>())
        // Dispatchers.Unconfined runs the collector in place until its first suspension, so it is
        // subscribed before onSave() and cannot miss an early NavigateBack.
        CoroutineScope(Dispatchers.Unconfined).launch { this@saveAndAwaitBack.events.collect { events += it } }
        onSave()
        // waitUntil pumps the main looper, which lets the save's repository write and the event
        // emission finish.
        waitUntil { FeedingFormUiEvent.NavigateBack in events }
    }

    @Test
    fun manualFeedingWithBothSidesSaves() {
        val vm = form(FeedingFormType.MANUAL)
        vm.onSeinChecked(Sein.DROITE, true)
        vm.onSeinChecked(Sein.GAUCHE, true)
        vm.onDureeDroiteChanged("12")
        vm.onDureeGaucheChanged("8")
        vm.saveAndAwaitBack()
        val saved = feedings().single()
        assertEquals(FeedingType.MANUAL, saved.type)
        // DROITE was checked before GAUCHE, so it is stored as the starting side.
        assertEquals(Sein.DROITE, saved.seinDebut) // first side checked
        // Minutes become milliseconds: 8 × 60,000 = 480,000 ms, and 12 gives 720,000 ms.
        assertEquals(8 * 60_000L, saved.dureeGaucheMs)
        assertEquals(12 * 60_000L, saved.dureeDroiteMs)
        // The total is the sum of both sides: 12 + 8 = 20 minutes, which is 1,200,000 ms.
        assertEquals(20 * 60_000L, saved.dureeTotaleMs)
        // The clock was never advanced, so the start time equals its current millis.
        assertEquals(clock.millis(), saved.timestampDebut)
    }

    @Test
    fun bottleFeedingOf120MlSaves() {
        val vm = form(FeedingFormType.BOTTLE)
        vm.onVolumeMlChanged("120")
        vm.saveAndAwaitBack()
        val saved = feedings().single()
        assertEquals(FeedingType.BOTTLE, saved.type)
        assertEquals(120, saved.volumeMl)
        // A bottle feeding is stored with no starting side.
        assertEquals(null, saved.seinDebut)
    }

    @Test
    fun missingVolumeSideOrDurationShowsItsErrorAndSavesNothing() {
        val bottle = form(FeedingFormType.BOTTLE)
        // The bottle form is saved with its volume left empty.
        bottle.onSave()
        assertEquals(R.string.feeding_form_error_volume_required, bottle.uiState.value.volumeError)

        val manual = form(FeedingFormType.MANUAL)
        // The manual form is saved with no side checked.
        manual.onSave()
        assertEquals(R.string.feeding_manual_error_no_sein_selected, manual.uiState.value.seinSelectionError)
        // A checked side without minutes is refused too; unchecking keeps the other side first.
        manual.onSeinChecked(Sein.GAUCHE, true)
        manual.onSeinChecked(Sein.DROITE, true)
        manual.onSeinChecked(Sein.GAUCHE, false)
        // After GAUCHE is unchecked, the side that is still checked becomes the starting side.
        assertEquals(Sein.DROITE, manual.uiState.value.seinDebut)
        manual.onSave()
        // DROITE is checked but has no minutes, so its duration error is set.
        assertEquals(R.string.feeding_form_error_duration_required, manual.uiState.value.dureeDroiteError)
        // A time in the future is refused before any field check.
        manual.onDureeDroiteChanged("5")
        // Moving the clock back one hour (3,600,000 ms) puts the form's time after the clock's
        // now.
        clock.advance(-3_600_000)
        manual.onSave()
        assertEquals(R.string.diaper_form_error_future_timestamp, manual.uiState.value.timestampError)

        // A condition that is already true still idles the main looper once, so any pending write
        // runs before the check below.
        waitUntil { true }
        // None of the three refused saves wrote a row.
        assertTrue(feedings().isEmpty())
    }
}
