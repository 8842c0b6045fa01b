/*
 * Tests DiaperFormViewModel against the app container's real repositories and a TestClock, for the
 * baby that activeBabyWithoutSession returns. The database outlives a test, so the rows present
 * when the instance is built are kept in earlier. diapers() then yields only the rows this test
 * added. form() waits for loading to end before returning, so every call acts on loaded state.
 */
package com.zenravan.babymonito.feature.diaper

import androidx.lifecycle.SavedStateHandle
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.diaper.ui.DiaperFormViewModel
import com.zenravan.babymonito.feature.feeding.TestClock
import com.zenravan.babymonito.feature.feeding.app
import com.zenravan.babymonito.feature.feeding.activeBabyWithoutSession
import com.zenravan.babymonito.feature.feeding.waitUntil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiaperFormTest {
    private val clock = TestClock()
    /**
     * Runs at construction, before earlier is captured, so the baby exists when its diapers are
     * read.
     */
    private val babyId = activeBabyWithoutSession(clock)

    /**
     * A new SavedStateHandle by default; passing the same one to two forms lets the second read
     * what the first stored.
     */
    private fun form(savedState: SavedStateHandle = SavedStateHandle()) = DiaperFormViewModel(
        babyRepository = app().container.babyRepository,
        diaperRepository = app().container.diaperRepository,
        savedState = savedState,
        clock = clock,
    ).also { vm -> waitUntil { !vm.uiState.value.isLoading } }

    private fun allDiapers(): List<DiaperEntity> =
        runBlocking { app().container.diaperRepository.observeForBaby(babyId).first() }
    /**
     * A set, so the filter in diapers() checks membership by equality.
     */
    private val earlier = allDiapers().toSet()

    /** Rows this test added (the database outlives a test). */
    private fun diapers(): List<DiaperEntity> = allDiapers().filter { it !in earlier }

    @Test
    fun bothChangeWithUrine2AndStool1IsStored() {
        val vm = form()
        vm.onTypeSelected(DiaperType.BOTH)
        vm.onUrineQuantitySelected(2)
        vm.onStoolQuantitySelected(1)
        vm.onSave()
        // Saving completes asynchronously, so the test waits for the row before reading it.
        waitUntil { diapers().isNotEmpty() }
        val saved = diapers().single()
        assertEquals(DiaperType.BOTH, saved.type)
        assertEquals(2, saved.urineQuantity)
        assertEquals(1, saved.stoolQuantity)
        // The time was never edited, so the row gets clock.millis() from when the form was
        // created.
        assertEquals(clock.millis(), saved.occurredAtMs)
    }

    @Test
    fun noTypeOrFutureTimeShowsItsErrorAndStoresNothing() {
        val vm = form()
        // Saving with no type selected only sets typeError.
        vm.onSave()
        assertEquals(R.string.diaper_form_error_type_required, vm.uiState.value.typeError)
        vm.onTypeSelected(DiaperType.URINE)
        assertNull(vm.uiState.value.typeError)

        // Moving the clock back an hour leaves the form's time, taken when the form was created,
        // an hour in the future, so saving reports the future-time error.
        clock.advance(-3_600_000) // the form's time is now an hour ahead
        vm.onSave()
        assertEquals(R.string.diaper_form_error_future_timestamp, vm.uiState.value.timestampError)
        waitUntil { true }
        assertTrue(diapers().isEmpty())
    }

    @Test
    fun quantitiesFollowTheTypeAndSurviveInSavedState() {
        val savedState = SavedStateHandle()
        form(savedState).apply {
            onTypeSelected(DiaperType.BOTH)
            // Written through the first ViewModel into savedState, which the second form then
            // reads.
            onStoolQuantitySelected(3)
            onUrineQuantitySelected(1)
        }
        // A new ViewModel over the same saved state (process death) gets the fields back.
        val vm = form(savedState)
        assertEquals(DiaperType.BOTH, vm.uiState.value.selectedType)
        assertEquals(3, vm.uiState.value.stoolQuantity)
        // Switching to urine only drops the stool quantity at save.
        vm.onTypeSelected(DiaperType.URINE)
        vm.onSave()
        waitUntil { diapers().isNotEmpty() }
        val saved = diapers().single()
        assertEquals(1, saved.urineQuantity)
        assertNull(saved.stoolQuantity)
    }
}
