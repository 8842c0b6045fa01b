package com.zenravan.babymonito.feature.home.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.core.UserPreferencesRepository
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.dailycare.data.CareKindRepository
import com.zenravan.babymonito.feature.dailycare.data.DailyCareRepository
import com.zenravan.babymonito.feature.diaper.data.DiaperRepository
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionManager
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionStore
import com.zenravan.babymonito.feature.feeding.data.FeedingRepository
import com.zenravan.babymonito.feature.medication.data.MedicationRepository
import com.zenravan.babymonito.feature.weight.data.WeightRepository
import java.time.Clock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
class HomeViewModel(
    application: Application,
    private val userPreferences: UserPreferencesRepository,
    private val babyRepository: BabyRepository,
    private val feedingRepository: FeedingRepository,
    private val diaperRepository: DiaperRepository,
    private val dailyCareRepository: DailyCareRepository,
    private val careKindRepository: CareKindRepository,
    private val medicationRepository: MedicationRepository,
    private val weightRepository: WeightRepository,
    private val chronoSessionManager: ChronoSessionManager,
    private val chronoSessionStore: ChronoSessionStore,
    private val clock: java.time.Clock = java.time.Clock.systemDefaultZone(),
    savedStateHandle: SavedStateHandle = SavedStateHandle(),
) : AndroidViewModel(application) {

    val events: Flow<HomeUiEvent>

    val uiState: StateFlow<HomeUiState>

    /**
     * pendingDelete is a sealed [BabyEventTarget]; on confirm it is dispatched
     * to the matching repository.
     *
     * editingEvent holds the timeline event currently being edited, if any.
     */
    private val dialogState = MutableStateFlow(DialogState(pendingDelete = null, editingEvent = null))

    private val selectedFilter = MutableStateFlow<TimelineFilter?>(null)

    private val isProcessingPausedAction = MutableStateFlow(false)

    /**
     * Starts from the value in SavedStateHandle and defaults to false when no value is stored
     * there.
     */
    private val acknowledging = kotlinx.coroutines.flow.MutableStateFlow(savedStateHandle.get<Boolean>(KEY_DISCLAIMER_ACK) ?: false)

    /**
     * Only editingEvent is replaced; pendingDelete keeps its current value.
     */
    private fun updateEdit(transform: (EditEventState?) -> EditEventState?) {
        dialogState.update { it.copy(editingEvent = transform(it.editingEvent)) }
    }

    fun onDisclaimerAcknowledged() {
        // compareAndSet makes the acknowledgement one-shot, so repeated taps launch only one write
        // until a failure resets the flag to false.
        if (!acknowledging.compareAndSet(false, true)) return
        // Persists `medical_disclaimer_seen`. The write is bounded by a 2s timeout;
        // on timeout or failure the optimistic ack is reverted so the user can retry.
        viewModelScope.launch {
            try {
                val result = kotlinx.coroutines.withTimeoutOrNull(2_000) {
                    userPreferences.setDisclaimerSeen()
                }
                if (result == null) {
                    android.util.Log.w(
                        "HomeViewModel",
                        "setDisclaimerSeen timed out after 2000ms",
                    )
                    acknowledging.value = false
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown before the Throwable catch, so a cancelled
                // viewModelScope still stops and does not revert the ack.
                throw e
            } catch (e: Throwable) {
                android.util.Log.w("HomeViewModel", "failed to persist medical_disclaimer_seen", e)
                acknowledging.value = false
            }
        }
    }

    fun onRequestDeleteEvent(target: BabyEventTarget) {
        val current = dialogState.value
        // While a confirmation is pending, further requests are ignored and the first target wins.
        if (current.pendingDelete != null) return
        // Any open edit is closed, so the edit and delete dialogs never show together.
        dialogState.update { it.copy(pendingDelete = target, editingEvent = null) }
    }

    fun onConfirmDelete() {
        // The target is read before the pending slot is cleared, so the launched delete uses it
        // and a second confirm returns early.
        val target = dialogState.value.pendingDelete ?: return
        dialogState.update { it.copy(pendingDelete = null) }
        viewModelScope.launch {
            // Dispatch on the sealed target so the matching repository is reached.
            when (target) {
                is BabyEventTarget.Care -> dailyCareRepository.softDelete(target.record)
                is BabyEventTarget.Medication -> medicationRepository.softDelete(target.record)
                is BabyEventTarget.Weight -> weightRepository.delete(target.entry)
            }
        }
    }

    fun onCancelDelete() {
        dialogState.update { it.copy(pendingDelete = null) }
    }

    /** Toggle the active chip. Tapping the currently-selected chip deactivates
     *  the filter (returns to "All events"); tapping a different chip
     *  switches the active filter to that one. */
    fun onToggleFilter(filter: TimelineFilter) {
        // With filter A active, tapping A gives null (all events) and tapping B gives B.
        selectedFilter.value = if (selectedFilter.value == filter) null else filter
    }

    /** Resume affordance on the pause banner. Republishes the same session
     *  unpaused with a fresh `resumedAt` marker, then persists it through
     *  [ChronoSessionStore]. A failed save is logged and the in-memory state
     *  is kept; the in-flight guard is cleared in a `finally`. */
    fun onResumePausedSession() {
        // The flag is set before the save is launched, so a second tap returns here until the
        // finally clears it.
        if (isProcessingPausedAction.value) return
        val current = chronoSessionManager.activeSession.value ?: return
        if (!current.isPaused) return
        isProcessingPausedAction.value = true
        val nowMs = clock.instant().toEpochMilli()
        val updated = current.copy(
            resumedAt = nowMs,
            isPaused = false,
            pausedAt = null,
        )
        // Publishing before the save shows the resumed state at once, without waiting for the
        // write.
        chronoSessionManager.publish(updated)
        viewModelScope.launch {
            try {
                chronoSessionStore.save(updated)
            } catch (cancellation: kotlinx.coroutines.CancellationException) {
                // Cancellation is rethrown so it is not logged as a save failure.
                throw cancellation
            } catch (e: Exception) {
                android.util.Log.w(
                    "HomeViewModel",
                    "onResumePausedSession save failed",
                    e,
                )
            } finally {
                isProcessingPausedAction.value = false
            }
        }
    }

}
