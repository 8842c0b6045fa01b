/*
 * Holds the state of a form for logging one diaper change and stores it as a DiaperEntity once its
 * checks pass. The state flow is seeded from the saved-state handle, then changed by the baby
 * loader in init and by the on* handlers, each of which also writes its field back to the handle
 * under a private key. onSave takes a snapshot of the state, checks the type, the baby and the
 * timestamp range, then inserts on viewModelScope. Results reach the screen as one-shot events
 * through a buffered channel, and onSave does nothing until the initial load has cleared
 * isLoading.
 */
package com.zenravan.babymonito.feature.diaper.ui

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.util.DateTimeUtils
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperRepository
import com.zenravan.babymonito.feature.diaper.data.DiaperType

import java.time.Clock
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel managing all diaper form state.
 *
 * Validation runs on save; field errors are reported through the UI state rather than via events.
 *
 * On save, the urine quantity is kept only for [DiaperType.URINE] and [DiaperType.BOTH], and the
 * stool quantity only for [DiaperType.STOOL] and [DiaperType.BOTH]; otherwise they are cleared.
 *
 * The first active baby is used to resolve [BabyEntity.id] for [DiaperRepository.insert].
 *
 * State survives process death via [savedState]: type, timestamp, and quantities
 * are restored automatically. [activeBaby] is loaded asynchronously on creation.
 *
 * @param clock Clock used for the initial timestamp and future-timestamp validation.
 */
class DiaperFormViewModel(
    private val babyRepository: BabyRepository,
    private val diaperRepository: DiaperRepository,
    private val savedState: SavedStateHandle,
    private val clock: Clock = Clock.systemDefaultZone(),
) : ViewModel() {

    /**
     * With nothing saved, the timestamp starts at the clock's current instant and both quantities
     * start as null.
     */
    private val _uiState = MutableStateFlow(
        DiaperFormUiState(
            selectedType = savedState.get<String>(KEY_SELECTED_TYPE)?.let {
                // A stored name that matches no DiaperType constant makes valueOf throw, which
                // runCatching turns into null, so the user must pick a type again.
                runCatching { DiaperType.valueOf(it) }.getOrNull()
            },
            timestampMs = savedState[KEY_TIMESTAMP_MS] ?: clock.instant().toEpochMilli(),
            urineQuantity = savedState.get<Int>(KEY_URINE_QUANTITY),
            stoolQuantity = savedState.get<Int>(KEY_STOOL_QUANTITY),
        ),
    )
    val uiState: StateFlow<DiaperFormUiState> = _uiState.asStateFlow()

    /**
     * Events sent while no collector is active wait in the buffer, and receiveAsFlow gives each
     * event to only one collector, so a NavigateBack is not replayed.
     */
    private val _events = Channel<DiaperFormUiEvent>(Channel.BUFFERED)
    val events: Flow<DiaperFormUiEvent> = _events.receiveAsFlow()

    /**
     * Set only by the init load and read by onSave; it stays null if there is no active baby or
     * the load fails.
     */
    private var activeBaby: BabyEntity? = null

    init {
        viewModelScope.launch {
            try {
                // first() takes only the first emission, so babies added or deactivated after
                // creation are not seen by this form.
                val babies = babyRepository.getActiveBabies().first()
                activeBaby = babies.firstOrNull()
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        hasNoActiveBaby = activeBaby == null,
                        birthdateMs = activeBaby?.birthdateMs,
                    )
                }
            } catch (e: CancellationException) {
                // Rethrowing keeps coroutine cancellation working. Any other failure is treated
                // like having no active baby, which blocks onSave.
                throw e
            } catch (_: Exception) {
                _uiState.update { it.copy(isLoading = false, hasNoActiveBaby = true) }
            }
        }
    }

    fun onTypeSelected(type: DiaperType) {
        // Selections are ignored while a save is running.
        if (_uiState.value.isSaving) return
        savedState[KEY_SELECTED_TYPE] = type.name
        // Clearing quantities when type doesn't support them is handled in onSave; no eager clear needed here.
        _uiState.update { it.copy(selectedType = type, typeError = null) }
    }

    fun onUrineQuantitySelected(quantity: Int) {
        if (_uiState.value.isSaving) return
        // The value is kept even if the current type does not use it; onSave drops it at save
        // time.
        savedState[KEY_URINE_QUANTITY] = quantity
        _uiState.update { it.copy(urineQuantity = quantity) }
    }

    fun onStoolQuantitySelected(quantity: Int) {
        if (_uiState.value.isSaving) return
        savedState[KEY_STOOL_QUANTITY] = quantity
        _uiState.update { it.copy(stoolQuantity = quantity) }
    }

    fun onDateSelected(dateMs: Long) {
        _uiState.update { state ->
            val zone = ZoneId.systemDefault()
            // Example: if the current timestamp is 14:30 local and dateMs falls on day D in UTC,
            // day D is combined with 14:30 in the system zone.
            val currentDt = LocalDateTime.ofInstant(Instant.ofEpochMilli(state.timestampMs), zone)
            // dateMs is read as a UTC date; the current local time of day is kept.
            val selectedDate = Instant.ofEpochMilli(dateMs).atZone(ZoneId.of("UTC")).toLocalDate()
            val newTs = DateTimeUtils.combineDateAndTime(selectedDate, currentDt.toLocalTime(), zone)
            savedState[KEY_TIMESTAMP_MS] = newTs
            state.copy(timestampMs = newTs, timestampError = null)
        }
    }

    fun onTimeSelected(hour: Int, minute: Int) {
        _uiState.update { state ->
            val zone = ZoneId.systemDefault()
            val currentDt = LocalDateTime.ofInstant(Instant.ofEpochMilli(state.timestampMs), zone)
            // Seconds and nanos are zeroed. For example, a current time of 09:12:47.5 with hour 18
            // and minute 5 gives 18:05:00 on the same local date.
            val newTime = currentDt.toLocalTime().withHour(hour).withMinute(minute).withSecond(0).withNano(0)
            val newTs = DateTimeUtils.combineDateAndTime(currentDt.toLocalDate(), newTime, zone)
            savedState[KEY_TIMESTAMP_MS] = newTs
            state.copy(timestampMs = newTs, timestampError = null)
        }
    }

    fun onSave() {
        val state = _uiState.value
        // A save while loading, while saving or with no active baby returns silently.
        if (state.isLoading || state.isSaving || state.hasNoActiveBaby) return

        val type = state.selectedType
        if (type == null) {
            _uiState.update { it.copy(typeError = R.string.diaper_form_error_type_required) }
            return
        }

        val baby = activeBaby
        if (baby == null) {
            // This case is reported through a snackbar event, not a field error.
            viewModelScope.launch { _events.send(DiaperFormUiEvent.ShowSnackbar(R.string.diaper_form_error_no_baby)) }
            return
        }

        // Now is read at save time, so a timestamp that was ahead of the clock when picked can
        // pass later. A timestamp equal to nowMs is accepted.
        val nowMs = clock.instant().toEpochMilli()
        if (state.timestampMs > nowMs) {
            _uiState.update { it.copy(timestampError = R.string.diaper_form_error_future_timestamp) }
            return
        }

        // A timestamp equal to birthdateMs is accepted; only a strictly earlier one is rejected.
        if (state.timestampMs < baby.birthdateMs) {
            _uiState.update { it.copy(timestampError = R.string.diaper_form_error_before_birthdate) }
            return
        }

        // Urine quantity is meaningful only for URINE and BOTH, stool quantity only for STOOL and BOTH.
        val effectiveUrine = if (type == DiaperType.URINE || type == DiaperType.BOTH) {
            state.urineQuantity
        } else {
            null
        }
        // Example: with type URINE and both quantities set, the urine value is kept and the stool
        // value is saved as null.
        val effectiveStool = if (type == DiaperType.STOOL || type == DiaperType.BOTH) {
            state.stoolQuantity
        } else {
            null
        }

        // isSaving is set synchronously before the launch, so a second onSave call made right away
        // returns at the guard above.
        _uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            try {
                // The entity is built from the snapshot read at the start of onSave, not from the
                // live state.
                diaperRepository.insert(
                    DiaperEntity(
                        babyId = baby.id,
                        occurredAtMs = state.timestampMs,
                        type = type,
                        urineQuantity = effectiveUrine,
                        stoolQuantity = effectiveStool,
                    ),
                )
                // NavigateBack is queued before isSaving clears, so the form stays locked until
                // the event is in the channel.
                _events.send(DiaperFormUiEvent.NavigateBack)
                _uiState.update { it.copy(isSaving = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // isSaving is cleared before the snackbar is sent, so the form values remain and
                // the user can retry.
                _uiState.update { it.copy(isSaving = false) }
                _events.send(DiaperFormUiEvent.ShowSnackbar(R.string.diaper_form_error_save))
            }
        }
    }

    companion object {
        /**
         * The clock is left at its default system-zone clock, and the saved-state handle comes
         * from the initializer's creation extras.
         */
        fun factory(application: BabyMonitoApplication) = viewModelFactory {
            initializer {
                DiaperFormViewModel(
                    babyRepository = application.container.babyRepository,
                    diaperRepository = application.container.diaperRepository,
                    savedState = createSavedStateHandle(),
                )
            }
        }
    }
}

/**
 * The handle stores values under these keys, so renaming one stops earlier saved values from being
 * restored.
 */
private const val KEY_SELECTED_TYPE = "selectedType"

private const val KEY_STOOL_QUANTITY = "stoolQuantity"

private const val KEY_TIMESTAMP_MS = "timestampMs"

private const val KEY_URINE_QUANTITY = "urineQuantity"
