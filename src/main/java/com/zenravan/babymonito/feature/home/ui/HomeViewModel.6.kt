package com.zenravan.babymonito.feature.home.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.util.DateTimeUtils
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.feeding.data.Sein
import java.time.Clock
import java.time.Instant
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

internal class HomeViewModel(
    application: Application,
    private val clock: Clock,
) : AndroidViewModel(application) {

    private val dialogState = MutableStateFlow(DialogState())

    // ---- Edit event ----

    fun onStartEditEvent(event: BabyEvent) {
        // Medication notes and weights have no editor. For them the method returns before touching
        // dialog state, so any open edit stays as it is.
        val editState = when (event) {
            is BabyEvent.Feeding -> {
                val e = event.entity
                val hasLeft = e.dureeGaucheMs > 0L
                val hasRight = e.dureeDroiteMs > 0L
                val debut = e.seinDebut
                // Resolve the starting side from the recorded seinDebut and the per-side durations.
                val resolvedChoice: Sein? = when {
                    // The recorded seinDebut wins only if its own side has a duration. Otherwise
                    // the choice falls back to whichever side has time.
                    debut != null && ((debut == Sein.GAUCHE && hasLeft) || (debut == Sein.DROITE && hasRight)) -> debut
                    hasLeft && !hasRight -> Sein.GAUCHE
                    !hasLeft && hasRight -> Sein.DROITE
                    hasLeft && hasRight -> {
                        // Bi-sein record without a `seinDebut`: pre-fill the error so the user
                        // has to pick a starting side before saving.
                        Log.w(
                            "HomeViewModel",
                            "onStartEditEvent: bi-sein feeding ${e.id} without seinDebut — surfacing seinSelectionError",
                        )
                        null
                    }
                    else -> null
                }
                // The error is pre-filled only for a record with time on both sides and no usable
                // seinDebut. A one-sided or empty record opens without an error.
                val preselectedError = if (hasLeft && hasRight && resolvedChoice == null) {
                    R.string.feeding_manual_error_no_sein_selected
                } else null
                EditEventState.Feeding(
                    FeedingEditState(
                        id = e.id,
                        type = e.type,
                        volume = e.volumeMl?.toString() ?: "",
                        timestampMs = e.timestampDebut,
                        dureeGauche = formatMinutes(e.dureeGaucheMs),
                        dureeDroite = formatMinutes(e.dureeDroiteMs),
                        seinGaucheChecked = hasLeft,
                        seinDroiteChecked = hasRight,
                        seinChoice = resolvedChoice,
                        seinError = preselectedError,
                        // Keep the original end time and starting side for the editor.
                        timestampFin = e.timestampDebut + e.dureeTotaleMs,
                        seinDebut = e.seinDebut,
                    )
                )
            }
            is BabyEvent.Diaper -> {
                val e = event.entity
                EditEventState.Diaper(
                    DiaperEditState(
                        id = e.id,
                        type = e.type,
                        timestampMs = e.occurredAtMs,
                        urineQuantity = e.urineQuantity,
                        stoolQuantity = e.stoolQuantity,
                    )
                )
            }
            is BabyEvent.DailyCare -> {
                val e = event.entity
                EditEventState.DailyCare(
                    DailyCareEditState(id = e.id, timestampMs = e.occurredAtMs)
                )
            }
            is BabyEvent.MedicationNote, is BabyEvent.Weight -> return
        }
        dialogState.update { it.copy(editingEvent = editState) }
    }

    private fun formatMinutes(ms: Long): String {
        if (ms <= 0) return ""
        val min = ms / 60_000L
        // Durations under a minute show as "1" so a recorded side never looks empty. Longer ones
        // are truncated: 30_000 ms gives "1", 150_000 ms gives "2", and 0 or less gives "".
        return if (min < 1L) "1" else min.toString()
    }

    fun onEditSeinSelected(sein: Sein) {
        // update retries the lambda if the state changed concurrently, so every handler keeps its
        // lambda free of side effects.
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                // Like the other handlers, this does nothing unless a feeding edit is open.
                s.copy(editingEvent = EditEventState.Feeding(editing.state.copy(sein = sein)))
            } else s
        }
    }

    fun onEditDureeChanged(value: String) {
        // Editing a field clears only that field's own error. Other errors stay until the next
        // save attempt.
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                s.copy(
                    editingEvent = EditEventState.Feeding(
                        editing.state.copy(duree = value, dureeError = null)
                    )
                )
            } else s
        }
    }

    fun onEditDureeGaucheChanged(value: String) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                s.copy(editingEvent = EditEventState.Feeding(
                    editing.state.copy(dureeGauche = value, dureeGaucheError = null)
                ))
            } else s
        }
    }

    fun onEditDureeDroiteChanged(value: String) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                s.copy(editingEvent = EditEventState.Feeding(
                    editing.state.copy(dureeDroite = value, dureeDroiteError = null)
                ))
            } else s
        }
    }

    fun onEditSeinChecked(sein: Sein, checked: Boolean) {
        dialogState.update { s ->
            val editing = s.editingEvent as? EditEventState.Feeding ?: return@update s
            val fs = editing.state
            val newGauche = if (sein == Sein.GAUCHE) checked else fs.seinGaucheChecked
            val newDroite = if (sein == Sein.DROITE) checked else fs.seinDroiteChecked
            val debut = fs.seinDebut
            // A single checked side wins; with both sides checked, keep seinDebut while its side
            // is still checked, otherwise use the side just toggled.
            val resolvedChoice: Sein? = when {
                newGauche && !newDroite -> Sein.GAUCHE
                !newGauche && newDroite -> Sein.DROITE
                // Both sides are checked in this branch, so any non-null seinDebut is kept.
                // Without one, the side just toggled becomes the choice.
                newGauche && newDroite -> when {
                    debut != null && ((debut == Sein.GAUCHE && newGauche) ||
                        (debut == Sein.DROITE && newDroite)) -> debut
                    else -> sein
                }
                else -> null
            }
            // Toggling a side clears the selection error and both per-side duration errors, since
            // the set of required durations has changed.
            s.copy(editingEvent = EditEventState.Feeding(
                fs.copy(
                    seinGaucheChecked = newGauche,
                    seinDroiteChecked = newDroite,
                    seinChoice = resolvedChoice,
                    seinError = null,
                    dureeGaucheError = null,
                    dureeDroiteError = null,
                )
            ))
        }
    }

    fun onEditVolumeChanged(value: String) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                s.copy(
                    editingEvent = EditEventState.Feeding(
                        editing.state.copy(volume = value, volumeError = null)
                    )
                )
            } else s
        }
    }

    fun onEditDateSelected(dateMs: Long) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                val zone = ZoneId.systemDefault()
                val oldLdt = LocalDateTime.ofInstant(Instant.ofEpochMilli(editing.state.timestampMs), zone)
                // The picked date is read as a UTC calendar day, while the existing time of day is
                // kept in the system zone. Reading a UTC-midnight value in a zone behind UTC would
                // land on the previous day.
                val newDate = Instant.ofEpochMilli(dateMs).atZone(ZoneId.of("UTC")).toLocalDate()
                val newTs = DateTimeUtils.combineDateAndTime(newDate, oldLdt.toLocalTime(), zone)
                s.copy(
                    editingEvent = EditEventState.Feeding(
                        editing.state.copy(timestampMs = newTs, timestampError = null)
                    )
                )
            } else s
        }
    }

    fun onEditTimeSelected(hour: Int, minute: Int) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                val zone = ZoneId.systemDefault()
                val oldLdt = LocalDateTime.ofInstant(Instant.ofEpochMilli(editing.state.timestampMs), zone)
                // Seconds are reset to 0, so 10:15:42 edited to 10:15 becomes 10:15:00.
                val newTime = LocalTime.of(hour, minute, 0)
                val newTs = DateTimeUtils.combineDateAndTime(oldLdt.toLocalDate(), newTime, zone)
                s.copy(
                    editingEvent = EditEventState.Feeding(
                        editing.state.copy(timestampMs = newTs, timestampError = null)
                    )
                )
            } else s
        }
    }

    fun onEditDiaperTypeSelected(type: DiaperType) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Diaper) {
                s.copy(
                    editingEvent = EditEventState.Diaper(
                        editing.state.copy(type = type)
                    )
                )
            } else s
        }
    }

    fun onEditDiaperUrineQuantitySelected(q: Int) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Diaper) {
                s.copy(
                    editingEvent = EditEventState.Diaper(
                        editing.state.copy(urineQuantity = q)
                    )
                )
            } else s
        }
    }

    fun onEditDiaperStoolQuantitySelected(q: Int) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Diaper) {
                s.copy(
                    editingEvent = EditEventState.Diaper(
                        editing.state.copy(stoolQuantity = q)
                    )
                )
            } else s
        }
    }

    fun onEditDiaperDateSelected(dateMs: Long) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Diaper) {
                val zone = ZoneId.systemDefault()
                val oldLdt = LocalDateTime.ofInstant(Instant.ofEpochMilli(editing.state.timestampMs), zone)
                val newDate = Instant.ofEpochMilli(dateMs).atZone(ZoneId.of("UTC")).toLocalDate()
                val newTs = DateTimeUtils.combineDateAndTime(newDate, oldLdt.toLocalTime(), zone)
                s.copy(
                    editingEvent = EditEventState.Diaper(
                        editing.state.copy(timestampMs = newTs, timestampError = null)
                    )
                )
            } else s
        }
    }

    fun onEditDiaperTimeSelected(hour: Int, minute: Int) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Diaper) {
                val zone = ZoneId.systemDefault()
                val oldLdt = LocalDateTime.ofInstant(Instant.ofEpochMilli(editing.state.timestampMs), zone)
                val newTime = LocalTime.of(hour, minute, 0)
                val newTs = DateTimeUtils.combineDateAndTime(oldLdt.toLocalDate(), newTime, zone)
                s.copy(
                    editingEvent = EditEventState.Diaper(
                        editing.state.copy(timestampMs = newTs, timestampError = null)
                    )
                )
            } else s
        }
    }

    /**
     * Daily care edits only change the time of day and keep the original local date. There is no
     * timestamp error to clear.
     */
    fun onEditCareTimeSelected(hour: Int, minute: Int) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.DailyCare) {
                val zone = ZoneId.systemDefault()
                val oldLdt = LocalDateTime.ofInstant(Instant.ofEpochMilli(editing.state.timestampMs), zone)
                val newTime = LocalTime.of(hour, minute, 0)
                val newTs = DateTimeUtils.combineDateAndTime(oldLdt.toLocalDate(), newTime, zone)
                s.copy(
                    editingEvent = EditEventState.DailyCare(
                        editing.state.copy(timestampMs = newTs)
                    )
                )
            } else s
        }
    }

    private fun validateEditTimestamp(ts: Long, originalTs: Long, birthdateMs: Long?): Int? = when {
        // An unchanged timestamp is always accepted, even if it would now fail the future or
        // birthdate checks. Only a moved timestamp is validated.
        ts == originalTs -> null
        // The future check runs before the birthdate check, so a timestamp that fails both reports
        // the future error. "Now" comes from the injected clock.
        ts > clock.instant().toEpochMilli() -> R.string.diaper_form_error_future_timestamp
        birthdateMs != null && ts < birthdateMs -> R.string.diaper_form_error_before_birthdate
        else -> null
    }

    fun onSaveEdit() {
        // With no edit open, saving does nothing.
        val editing = dialogState.value.editingEvent ?: return
        when (editing) {
            is EditEventState.Feeding -> saveFeedingEdit(editing.state)
            is EditEventState.Diaper -> saveDiaperEdit(editing.state)
            is EditEventState.DailyCare -> saveDailyCareEdit(editing.state)
        }
    }
}
