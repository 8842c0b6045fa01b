package com.zenravan.babymonito.feature.home.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingRepository
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
class HomeViewModel(application: Application) : AndroidViewModel(application) {

    // ── Dépendances ─────────────────────────────────────────────────────────────
    private val feedingRepository = FeedingRepository.getInstance(application)
    private val babyRepository = BabyRepository.getInstance(application)

    // ── Flows ───────────────────────────────────────────────────────────────────
    private val activeBabiesFlow: StateFlow<List<BabyEntity>> =
        babyRepository.getActiveBabies()
            .stateIn(viewModelScope, SharingStarted.Lazily, emptyList())

    private val feedingEventsFlow: Flow<List<FeedingEntity>> =
        activeBabiesFlow
            .flatMapLatest { babies ->
                val ids = babies.map { it.id }
                // With no active babies, an empty list is emitted without querying the repository.
                if (ids.isEmpty()) flowOf(emptyList()) else feedingRepository.getEventsForBabies(ids)
            }

    // ── Événements UI et état du dialogue ───────────────────────────────────────
    private val _events = Channel<HomeUiEvent>(Channel.BUFFERED)

    private val dialogState = MutableStateFlow(DialogState())

    /**
     * Applies the transform through update, so concurrent changes to the dialog state are not
     * lost.
     */
    private inline fun updateDialogState(crossinline transform: DialogState.() -> DialogState) {
        dialogState.update { it.transform() }
    }

    private fun saveFeedingEdit(state: FeedingEditState) {
        // Ignores repeated submits while a save is in flight.
        if (state.isSaving) return
        // Timestamp validation uses the first active baby's birthdate, which is null when there is
        // no active baby.
        val baby = activeBabiesFlow.value.firstOrNull()
        val birthdateMs = baby?.birthdateMs
        val tsError = validateEditTimestamp(state.timestampMs, state.originalTimestampMs, birthdateMs)
        if (tsError != null) {
            // Errors are written only while a feeding edit is open; any other dialog state is left
            // unchanged.
            updateDialogState {
                copy(
                    editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                        EditEventState.Feeding(evt.state.copy(timestampError = tsError))
                    } ?: editingEvent
                )
            }
            return
        }
        when (state.type) {
            FeedingType.BOTTLE -> {
                // A blank or non-numeric volume parses as 0 and is rejected, as is any negative
                // value.
                if ((state.volumeMl.toIntOrNull() ?: 0) <= 0) {
                    updateDialogState {
                        copy(
                            editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                                EditEventState.Feeding(
                                    evt.state.copy(volumeError = R.string.feeding_form_error_volume_required)
                                )
                            } ?: editingEvent
                        )
                    }
                    return
                }
            }
            else -> {
                if (!state.seinGaucheChecked && !state.seinDroiteChecked) {
                    updateDialogState {
                        copy(
                            editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                                EditEventState.Feeding(
                                    evt.state.copy(seinSelectionError = R.string.feeding_manual_error_no_sein_selected)
                                )
                            } ?: editingEvent
                        )
                    }
                    return
                }
                val gauche = if (state.seinGaucheChecked) {
                    state.dureeGaucheMinutes.toLongOrNull() ?: 0L
                } else {
                    0L
                }
                val droite = if (state.seinDroiteChecked) {
                    state.dureeDroiteMinutes.toLongOrNull() ?: 0L
                } else {
                    0L
                }
                // Both duration errors are recorded before returning, so each checked side shows
                // its own error in one pass.
                var hasError = false
                if (state.seinGaucheChecked && gauche <= 0) {
                    updateDialogState {
                        copy(
                            editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                                EditEventState.Feeding(
                                    evt.state.copy(dureeGaucheError = R.string.feeding_form_error_duration_required)
                                )
                            } ?: editingEvent
                        )
                    }
                    hasError = true
                }
                if (state.seinDroiteChecked && droite <= 0) {
                    updateDialogState {
                        copy(
                            editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                                EditEventState.Feeding(
                                    evt.state.copy(dureeDroiteError = R.string.feeding_form_error_duration_required)
                                )
                            } ?: editingEvent
                        )
                    }
                    hasError = true
                }
                if (hasError) return
            }
        }

        // Marking the form as saving before launching makes a second tap return at the guard above
        // until this save ends.
        updateDialogState {
            copy(
                editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                    EditEventState.Feeding(evt.state.copy(isSaving = true))
                } ?: editingEvent
            )
        }
        viewModelScope.launch {
            try {
                // Only events of the currently active babies are searched, as one snapshot taken
                // from the flow.
                val current = feedingEventsFlow.first().find { it.id == state.feedingId }
                if (current == null) {
                    // Absent des bébés actifs : distinguer un changement de bébé d'un événement disparu
                    val fallbackRes = if (feedingRepository.findById(state.feedingId) != null) {
                        R.string.history_edit_baby_changed
                    } else {
                        R.string.feeding_history_update_error
                    }
                    _events.send(HomeUiEvent.ShowSnackbar(fallbackRes))
                    updateDialogState { copy(editingEvent = null) }
                    return@launch
                }
                val currentEditingFeeding = dialogState.value.editingEvent as? EditEventState.Feeding
                // The dialog may have been closed or switched to another event while the lookup
                // suspended, so the write is abandoned without a message rather than applied to an
                // edit the user left.
                if (currentEditingFeeding?.state?.feedingId != state.feedingId) return@launch
                val updated = when (state.type) {
                    FeedingType.BOTTLE -> current.copy(
                        timestampMs = state.timestampMs,
                        volumeMl = state.volumeMl.toIntOrNull()
                    )
                    else -> {
                        // Minutes become milliseconds; an unchecked side counts as 0. For example,
                        // 12 and 8 minutes give 720_000 and 480_000 ms, for a total of 1_200_000
                        // ms.
                        val gauche = if (state.seinGaucheChecked) {
                            (state.dureeGaucheMinutes.toLongOrNull() ?: 0) * 60_000L
                        } else {
                            0L
                        }
                        val droite = if (state.seinDroiteChecked) {
                            (state.dureeDroiteMinutes.toLongOrNull() ?: 0) * 60_000L
                        } else {
                            0L
                        }
                        val seinDebut = state.seinDebut
                        // A side is checked but no starting side is set. This is logged and shown
                        // as a selection error, with saving cleared so the form can be
                        // resubmitted.
                        if (seinDebut == null) {
                            android.util.Log.w(
                                "HomeViewModel",
                                "saveFeedingEdit: seinDebut null but a sein is checked — " +
                                    "invariant violation, surfacing as seinSelectionError"
                            )
                            updateDialogState {
                                copy(
                                    editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                                        EditEventState.Feeding(
                                            evt.state.copy(
                                                isSaving = false,
                                                seinSelectionError = R.string.feeding_manual_error_no_sein_selected
                                            )
                                        )
                                    } ?: editingEvent
                                )
                            }
                            return@launch
                        }
                        current.copy(
                            timestampMs = state.timestampMs,
                            dureeGaucheMs = gauche,
                            dureeDroiteMs = droite,
                            dureeTotaleMs = gauche + droite,
                            seinDebut = seinDebut
                        )
                    }
                }
                feedingRepository.update(updated)
                // The dialog closes only after the repository update returns without throwing.
                updateDialogState { copy(editingEvent = null) }
                _events.send(HomeUiEvent.FeedingUpdated)
            } catch (e: CancellationException) {
                // Laisser la coroutine s'annuler proprement
                throw e
            } catch (e: Exception) {
                // Any other failure keeps the dialog open with saving cleared, so the user can
                // retry.
                updateDialogState {
                    copy(
                        editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                            EditEventState.Feeding(evt.state.copy(isSaving = false))
                        } ?: editingEvent
                    )
                }
                _events.send(HomeUiEvent.ShowSnackbar(R.string.feeding_history_update_error))
            }
        }
    }

}
