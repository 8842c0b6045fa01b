package com.zenravan.babymonito.feature.medication.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.util.formatPattern
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.home.ui.BabyEvent
import com.zenravan.babymonito.feature.home.ui.DayRecap
import com.zenravan.babymonito.feature.home.ui.DaySection
import com.zenravan.babymonito.feature.home.ui.TimelineRow
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.medication.data.MedicationRepository
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

fun formatNoteDayTime(epochMs: Long, pattern: String, locale: Locale): String {
    // Uses the device's current default time zone, so results shift when it changes.
    val time = LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneId.systemDefault())
    return formatPattern(time, pattern, locale)
}

/**
 * ViewModel for the Medications tab.
 *
 * Observes the active baby and all of their medication notes, and builds a timeline grouped by
 * day with a [TimelineRow.Header]. Only [BabyEvent.MedicationNote] entries appear here.
 *
 * Each note is managed through a dialog that covers adding ([onOpenAddDialog]) and editing
 * ([onStartEditNote]); deletion goes through a separate confirmation.
 *
 * Save is rejected when [MedicationUiState.dialogTimestampMs] is more than 1 minute in the
 * future. The label is required (non-blank); notes are optional.
 *
 * @param medicationRepository Repository for medication notes.
 * @param babyRepository       Repository for babies (active baby resolution).
 * @param clock                Injectable clock; defaults to [Clock.systemDefaultZone].
 */
class MedicationViewModel(
    private val medicationRepository: MedicationRepository,
    private val babyRepository: BabyRepository,
    private val clock: Clock = Clock.systemDefaultZone(),
) : ViewModel() {

    /**
     * ID of the last emitted active baby, used to tell a switch to another baby from an update
     * of the same baby.
     */
    private var lastActiveBabyId: Long? = null

    private val _uiState = MutableStateFlow(MedicationUiState())

    /** UI state for the medication screen. */
    val uiState: StateFlow<MedicationUiState> = _uiState.asStateFlow()

    private val _events = Channel<MedicationUiEvent>(Channel.BUFFERED)

    /** One-shot events: save/delete results and snackbar feedback. */
    val events: Flow<MedicationUiEvent> = _events.receiveAsFlow()

    /**
     * The collectors in init keep this subscribed for the ViewModel's life. Until the repository
     * emits, the initial empty list makes hasNoActiveBaby true, so onOpenAddDialog does nothing in
     * that window.
     */
    private val activeBabyFlow = babyRepository.getActiveBabies()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000L),
            initialValue = emptyList(),
        )

    init {
        viewModelScope.launch {
            activeBabyFlow.collect { babies ->
                val newActiveBaby = babies.firstOrNull()
                // With no baby before and none now, null == null makes this true, but the null
                // branches below reset the state anyway.
                val isSameBaby = newActiveBaby?.id == lastActiveBabyId
                lastActiveBabyId = newActiveBaby?.id

                _uiState.update { current ->
                    // When the same baby is emitted again, keep the current timeline and loading
                    // state, since notes come from a different Flow. When there is no active baby
                    // or the baby changed, reset so the old baby's notes are not shown.
                    current.copy(
                        activeBaby = newActiveBaby,
                        hasNoActiveBaby = newActiveBaby == null,
                        isLoading = newActiveBaby != null &&
                            (!isSameBaby || current.isLoading),
                        timelineRows = if (newActiveBaby != null && isSameBaby) {
                            current.timelineRows
                        } else emptyList(),
                        isEmpty = if (newActiveBaby != null && isSameBaby) {
                            current.isEmpty
                        } else true,
                    )
                }
            }
        }

        viewModelScope.launch {
            // flatMapLatest cancels the previous baby's notes observation when the active baby
            // changes. With no baby, an empty list is emitted so loading ends.
            activeBabyFlow.flatMapLatest { babies ->
                val baby = babies.firstOrNull()
                if (baby == null) {
                    flowOf(emptyList())
                } else {
                    medicationRepository.observeNotesForBaby(baby.id)
                }
            }.collect { notes ->
                _uiState.update { current ->
                    current.copy(
                        isLoading = false,
                        timelineRows = buildTimelineRows(notes),
                        isEmpty = notes.isEmpty(),
                    )
                }
            }
        }
    }

    /**
     * Opens the dialog with a blank form and the current time. No-op when there is no active
     * baby.
     */
    fun onOpenAddDialog() {
        if (_uiState.value.hasNoActiveBaby) return
        _uiState.update {
            it.copy(
                editingNoteId = null,
                dialogLabelInput = "",
                dialogNotesInput = "",
                dialogTimestampMs = clock.millis(),
                dialogLabelError = null,
                dialogTimestampError = null,
                dialogOpen = true,
            )
        }
    }

    /**
     * Loads the note with [id] and opens the dialog pre-filled with its persisted values.
     *
     * No-op when there is no active baby or the note cannot be found. Failures are logged;
     * [CancellationException] is re-thrown.
     *
     * @param id Row key of the [MedicationNoteEntity] to edit.
     */
    fun onStartEditNote(id: Long) {
        val baby = _uiState.value.activeBaby ?: return
        viewModelScope.launch {
            try {
                // The lookup is scoped to the active baby. A missing note opens nothing and gives
                // no feedback.
                val note = medicationRepository.getNoteById(baby.id, id) ?: return@launch
                _uiState.update {
                    // A null note is shown as an empty field, and onSaveNote turns a blank field
                    // back into null.
                    it.copy(
                        editingNoteId = note.id,
                        dialogLabelInput = note.label,
                        dialogNotesInput = note.notes.orEmpty(),
                        dialogTimestampMs = note.takenAtMs,
                        dialogLabelError = null,
                        dialogTimestampError = null,
                        dialogOpen = true,
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "onStartEditNote failed for id=$id", e)
            }
        }
    }

    /**
     * Closes the dialog and resets all form fields. No-op while a save is in flight.
     */
    fun onCloseDialog() {
        if (_uiState.value.isSaving) return
        _uiState.update {
            // 0L is a placeholder; both open paths set a real timestamp before the dialog shows.
            it.copy(
                dialogOpen = false,
                editingNoteId = null,
                dialogLabelInput = "",
                dialogNotesInput = "",
                dialogTimestampMs = 0L,
                dialogLabelError = null,
                dialogTimestampError = null,
            )
        }
    }

    /** Updates the label input and clears the inline validation error. */
    fun onLabelChanged(value: String) {
        _uiState.update { it.copy(dialogLabelInput = value, dialogLabelError = null) }
    }

    /** Updates the optional notes free-text input. */
    fun onNotesChanged(value: String) {
        _uiState.update { it.copy(dialogNotesInput = value) }
    }

    /**
     * Called when the user picks a date in the date picker; clears the inline time error.
     * The incoming [utcMidnightMs] is UTC midnight; it is converted to the local date while
     * keeping the time component already in [MedicationUiState.dialogTimestampMs].
     */
    fun onDateSelected(utcMidnightMs: Long) {
        // The picker reports the chosen day as UTC midnight, so it is read back in UTC to get that
        // calendar day. Read in the device zone, it would give the previous day anywhere west of
        // UTC.
        val newLocalDate = Instant.ofEpochMilli(utcMidnightMs)
            .atZone(ZoneId.of("UTC"))
            .toLocalDate()
        // The time of day comes from the current timestamp in the system zone, so picking a date
        // keeps the hour and minute already chosen.
        val currentTime = Instant.ofEpochMilli(_uiState.value.dialogTimestampMs)
            .atZone(ZoneId.systemDefault())
            .toLocalTime()
        // If the combined local time falls in a daylight-saving gap, java.time moves it forward by
        // the gap length. In an overlap it takes the earlier offset.
        val newEpoch = newLocalDate
            .atTime(currentTime)
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
        _uiState.update { it.copy(dialogTimestampMs = newEpoch, dialogTimestampError = null) }
    }

    /** Called when the user picks a time in the time picker; clears the inline time error. */
    fun onTimeSelected(hour: Int, minute: Int) {
        val currentDate = Instant.ofEpochMilli(_uiState.value.dialogTimestampMs)
            .atZone(ZoneId.systemDefault())
            .toLocalDate()
        // LocalTime.of throws DateTimeException unless hour is 0..23 and minute is 0..59.
        val newEpoch = currentDate
            .atTime(LocalTime.of(hour, minute))
            .atZone(ZoneId.systemDefault())
            .toInstant()
            .toEpochMilli()
        _uiState.update { it.copy(dialogTimestampMs = newEpoch, dialogTimestampError = null) }
    }

    /**
     * Validates and persists the current dialog form as a [MedicationNoteEntity], inserting a
     * new note or updating the one being edited.
     *
     * Returns immediately while a save is already in flight, so repeated taps do not start a
     * second insert/update.
     */
    fun onSaveNote() {
        val current = _uiState.value
        if (current.isSaving) return
        val baby = current.activeBaby ?: return
        // Trimming makes a whitespace-only label fail the empty check, and the trimmed label is
        // what gets stored.
        val label = current.dialogLabelInput.trim()
        if (label.isEmpty()) {
            _uiState.update { it.copy(dialogLabelError = R.string.medication_note_label_error_empty) }
            return
        }
        // Allow up to one minute in the future.
        if (current.dialogTimestampMs > clock.millis() + 60_000L) {
            _uiState.update {
                it.copy(dialogTimestampError = R.string.medication_note_time_error_future)
            }
            return
        }
        // Blank or whitespace-only notes are stored as null.
        val notes = current.dialogNotesInput.trim().ifEmpty { null }
        val editingId = current.editingNoteId
        // isSaving is set synchronously before launching, so a second tap sees it and returns.
        // onCloseDialog is also blocked until the flag is cleared.
        _uiState.update { it.copy(isSaving = true) }
        // The coroutine persists the `current` snapshot, so edits made while the save runs are not
        // saved.
        viewModelScope.launch {
            try {
                if (editingId == null) {
                    medicationRepository.insertNote(
                        MedicationNoteEntity(
                            id = 0L,
                            babyId = baby.id,
                            label = label,
                            takenAtMs = current.dialogTimestampMs,
                            notes = notes,
                        ),
                    )
                } else {
                    medicationRepository.updateNote(
                        MedicationNoteEntity(
                            id = editingId,
                            babyId = baby.id,
                            label = label,
                            takenAtMs = current.dialogTimestampMs,
                            notes = notes,
                        ),
                    )
                }
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        dialogOpen = false,
                        editingNoteId = null,
                        dialogLabelInput = "",
                        dialogNotesInput = "",
                        dialogTimestampMs = 0L,
                        dialogLabelError = null,
                        dialogTimestampError = null,
                    )
                }
                // On a BUFFERED channel this suspends only when the buffer is full, and
                // receiveAsFlow delivers each event to one collector only.
                _events.send(MedicationUiEvent.Saved)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "saveNote failed (editingId=$editingId)", e)
                // Only isSaving is reset here, so the dialog stays open with its inputs and the
                // user can retry.
                _uiState.update { it.copy(isSaving = false) }
                _events.send(MedicationUiEvent.ShowSnackbar(R.string.medication_save_error))
            }
        }
    }

    /**
     * Opens the delete confirmation for [id]. No-op while a delete is in flight.
     */
    fun onRequestDelete(id: Long) {
        if (_uiState.value.isDeleting) return
        _uiState.update { it.copy(pendingDeleteId = id) }
    }

    /** Dismisses the delete confirmation without deleting anything. */
    fun onCancelDelete() {
        _uiState.update { it.copy(pendingDeleteId = null) }
    }

    /**
     * Deletes the note in [MedicationUiState.pendingDeleteId].
     *
     * Returns immediately while a delete is already in flight, so repeated taps do not start a
     * second delete.
     */
    fun onConfirmDelete() {
        if (_uiState.value.isDeleting) return
        val noteId = _uiState.value.pendingDeleteId ?: return
        val baby = _uiState.value.activeBaby ?: return
        _uiState.update { it.copy(isDeleting = true) }
        viewModelScope.launch {
            try {
                medicationRepository.deleteNote(baby.id, noteId)
                // pendingDeleteId is cleared only on success. After a failure the confirmation
                // stays on the same note.
                _uiState.update { it.copy(pendingDeleteId = null, isDeleting = false) }
                _events.send(MedicationUiEvent.Deleted)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w(TAG, "deleteNote failed", e)
                _uiState.update { it.copy(isDeleting = false) }
                _events.send(MedicationUiEvent.ShowSnackbar(R.string.medication_delete_error))
            }
        }
    }

    /**
     * Builds the timeline as a [TimelineRow] list from [notes], inserting a day header whenever
     * the local date (in the clock's zone) changes.
     */
    private fun buildTimelineRows(notes: List<MedicationNoteEntity>): List<TimelineRow> {
        if (notes.isEmpty()) return emptyList()
        // With the default clock this is the system zone, the same zone the date and time pickers
        // use.
        val zone = clock.zone
        val today = LocalDate.now(clock)
        // The 8 extra slots are a sizing hint for headers; the list grows past it if needed.
        val result = ArrayList<TimelineRow>(notes.size + 8)
        var currentDate: LocalDate? = null
        for (note in notes) {
            val noteInstant = Instant.ofEpochMilli(note.takenAtMs)
            // A note saved up to a minute ahead can fall on tomorrow, and is then grouped under
            // today's header. For example, with the clock at 23:59:30, a note at 00:00:20 the next
            // day lands under today.
            val noteDate = LocalDate.ofInstant(noteInstant, zone).let {
                // Clamp future dates to today.
                if (it.isAfter(today)) today else it
            }
            // A header is added only when the date differs from the previous note's date. Each day
            // therefore gets a single header only if its notes are adjacent in [notes].
            if (noteDate != currentDate) {
                currentDate = noteDate
                result.add(
                    TimelineRow.Header(
                        DaySection(
                            date = noteDate,
                            recap = EMPTY_RECAP,
                            isToday = noteDate == today,
                            isYesterday = noteDate == today.minusDays(1),
                        )
                    )
                )
            }
            result.add(TimelineRow.Event(BabyEvent.MedicationNote(note)))
        }
        return result
    }

    companion object {
        private const val TAG =
            "MedicationViewModel"

        /** Day headers in this tab carry an empty recap. */
        private val EMPTY_RECAP = DayRecap(0, 0, 0)

        fun factory(application: BabyMonitoApplication): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // create ignores modelClass and always builds a MedicationViewModel, hence the
                // unchecked cast.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    MedicationViewModel(
                        application.container.medicationRepository,
                        application.container.babyRepository,
                        application.container.clock,
                    ) as T
            }
    }
}
