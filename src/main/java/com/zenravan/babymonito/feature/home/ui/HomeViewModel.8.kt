package com.zenravan.babymonito.feature.home.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.database.AppDatabase
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperRepository
import com.zenravan.babymonito.feature.diaper.data.DiaperType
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

class HomeViewModel(application: Application) : AndroidViewModel(application) {
    private val diaperRepository = DiaperRepository(AppDatabase.getInstance(application).diaperDao())


    private val _events = Channel<HomeUiEvent>(Channel.BUFFERED)

    private val dialogState = MutableStateFlow(DialogState())
    /**
     * Eager sharing keeps value current so saveDiaperEdit can read it synchronously; it is an
     * empty list until the first emission.
     */
    private val activeBabiesFlow: StateFlow<List<BabyEntity>> = BabyRepository(
        AppDatabase.getInstance(application).babyDao()
    )
        .getActiveBabies()
        .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    @OptIn(ExperimentalCoroutinesApi::class)
    private val diaperEventsFlow: Flow<List<DiaperEntity>> = activeBabiesFlow.flatMapLatest { babies ->
        diaperRepository.getByBaby(babies.firstOrNull()?.id ?: return@flatMapLatest flowOf(emptyList()))
    }
    private fun saveDiaperEdit(state: DiaperEditState) {
        // Ignores repeat taps while a save is in flight, since isSaving stays true until the save
        // finishes or fails.
        if (state.isSaving) return
        val baby = activeBabiesFlow.value.firstOrNull()
        val babyBirthdateMs = baby?.birthdateMs
        val timestampError = validateEditTimestamp(
            state.timestampMs,
            state.originalTimestampMs,
            babyBirthdateMs
        )
        // A validation error also clears isSaving so the form stays editable; a non-diaper edit
        // state is left as it is.
        if (timestampError != null) {
            dialogState.update { current ->
                val editing = current.editingEvent
                current.copy(
                    editingEvent = if (editing is EditEventState.Diaper) {
                        EditEventState.Diaper(editing.state.copy(timestampError = timestampError, isSaving = false))
                    } else {
                        editing
                    }
                )
            }
            return
        }
        dialogState.update { current ->
            val editing = current.editingEvent
            current.copy(
                editingEvent = if (editing is EditEventState.Diaper) {
                    EditEventState.Diaper(editing.state.copy(isSaving = true))
                } else {
                    editing
                }
            )
        }

        viewModelScope.launch {
            try {
                val current = diaperEventsFlow.first().firstOrNull { it.id == state.diaperId }
                if (current == null) {
                    // The diaper still exists but no longer belongs to the active baby.
                    val missingMsgRes = if (diaperRepository.findById(state.diaperId) != null) {
                        R.string.history_edit_baby_changed
                    } else {
                        R.string.diaper_history_update_error
                    }
                    _events.send(HomeUiEvent.ShowSnackbar(missingMsgRes))
                    dialogState.update { it.copy(editingEvent = null) }
                    return@launch
                }

                // The dialog may have closed or switched to another event while the list loaded;
                // in that case nothing is written.
                val editingState = dialogState.value.editingEvent
                if (editingState !is EditEventState.Diaper ||
                    editingState.state.diaperId != state.diaperId) return@launch
                // Quantities for a type that is not selected are cleared, so going from BOTH to
                // URINE stores stoolQuantity as null.
                val newUrine = when (state.selectedType) {
                    DiaperType.URINE, DiaperType.BOTH -> state.urineQuantity
                    else -> null
                }
                val newStool = when (state.selectedType) {
                    DiaperType.STOOL, DiaperType.BOTH -> state.stoolQuantity
                    else -> null
                }

                diaperRepository.update(
                    current.copy(
                        timestampMs = state.timestampMs,
                        type = state.selectedType,
                        urineQuantity = newUrine,
                        stoolQuantity = newStool
                    )
                )
                dialogState.update { it.copy(editingEvent = null) }
                _events.send(HomeUiEvent.DiaperUpdated)
            } catch (e: CancellationException) { throw e
            } catch (_: Exception) {
                // Clears isSaving so the user can retry after the error snackbar.
                dialogState.update { current ->
                    val editing = current.editingEvent
                    current.copy(
                        editingEvent = if (editing is EditEventState.Diaper) {
                            EditEventState.Diaper(editing.state.copy(isSaving = false))
                        } else {
                            editing
                        }
                    )
                }
                _events.send(HomeUiEvent.ShowSnackbar(R.string.diaper_history_update_error))
            }
        }
    }

}
