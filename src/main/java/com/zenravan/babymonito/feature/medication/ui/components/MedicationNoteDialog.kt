/*
 * Renders a modal for writing or editing a medication note. All field values, errors and the
 * saving flag come from a MedicationUiState, and every edit is only passed out through a callback.
 * The timestamp is picked in two steps: tapping the read-only time field opens a date picker, and
 * confirming a date reports it and then opens a 24-hour time picker seeded from the current
 * timestamp. Only the two picker flags are local state. While state.isSaving is true the inputs
 * and buttons are disabled and outside dismissal of the main dialog is ignored.
 */
package com.zenravan.babymonito.feature.medication.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.core.ui.components.rememberContentDatePickerState
import com.zenravan.babymonito.feature.medication.ui.MedicationUiState
import com.zenravan.babymonito.feature.medication.ui.formatNoteDayTime

import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Modal allowing users to record or edit a medication note (label, optional notes, and
 * timestamp).
 */
@Composable
fun MedicationNoteDialog(
    state: MedicationUiState,
    onLabelChanged: (String) -> Unit,
    onNotesChanged: (String) -> Unit,
    onDateSelected: (Long) -> Unit,
    onTimeSelected: (hour: Int, minute: Int) -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Picker visibility lives here, not in the UI state, and rememberSaveable keeps an open picker
    // open across configuration changes.
    var showDatePicker by rememberSaveable { mutableStateOf(false) }
    var showTimePicker by rememberSaveable { mutableStateOf(false) }

    val dateTimeFormat = stringResource(R.string.pattern_date_time)
    val locale = rememberContentLocale()
    // Re-formats only when the timestamp, the pattern string or the content locale changes, not on
    // every recomposition.
    val formattedTime = remember(state.dialogTimestampMs, dateTimeFormat, locale) {
        formatNoteDayTime(
            epochMs = state.dialogTimestampMs,
            pattern = dateTimeFormat,
            locale = locale,
        )
    }

    // A null editingNoteId means a new note, and any id switches to the edit title.
    val titleRes = if (state.editingNoteId == null) {
        R.string.medication_note_dialog_title
    } else {
        R.string.medication_note_dialog_edit_title
    }

    // While saving, the dismiss request becomes a no-op, so back presses or taps outside cannot
    // close the dialog mid-save; otherwise it goes straight to onDismiss.
    BasicAlertDialog(onDismissRequest = if (state.isSaving) ({}) else onDismiss) {
        Surface(
            shape = MaterialTheme.shapes.extraLarge,
            tonalElevation = 6.dp,
        ) {
            Column(modifier = Modifier.padding(24.dp)) {
                Text(
                    text = stringResource(titleRes),
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(modifier = Modifier.height(16.dp))

                // dialogLabelError holds a string resource id; when it is null, supportingText is
                // null too, so no error row is shown.
                OutlinedTextField(
                    value = state.dialogLabelInput,
                    onValueChange = onLabelChanged,
                    label = { Text(stringResource(R.string.medication_note_label)) },
                    placeholder = { Text(stringResource(R.string.medication_note_label_placeholder)) },
                    singleLine = true,
                    isError = state.dialogLabelError != null,
                    supportingText = state.dialogLabelError?.let { error ->
                        { Text(stringResource(error)) }
                    },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("medication_note_dialog_label"),
                    enabled = !state.isSaving,
                )
                Spacer(modifier = Modifier.height(12.dp))

                // The notes field has no error state and grows from two to four visible lines
                // before it scrolls.
                OutlinedTextField(
                    value = state.dialogNotesInput,
                    onValueChange = onNotesChanged,
                    label = { Text(stringResource(R.string.medication_note_notes_label)) },
                    placeholder = { Text(stringResource(R.string.medication_note_notes_placeholder)) },
                    singleLine = false,
                    minLines = 2,
                    maxLines = 4,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Default),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 80.dp)
                        .testTag("medication_note_dialog_notes"),
                    enabled = !state.isSaving,
                )
                Spacer(modifier = Modifier.height(12.dp))

                // Because the field is disabled it never takes focus or raises a keyboard, so the
                // clickable modifier below gets the tap instead; the disabled colors are
                // overridden so it still looks active, and its supporting text keeps the error
                // color.
                val timeFieldInteraction = remember { MutableInteractionSource() }
                // Disabled, read-only field styled like an enabled one; tapping it opens the date picker.
                OutlinedTextField(
                    value = formattedTime,
                    onValueChange = {},
                    label = { Text(stringResource(R.string.medication_note_time_label)) },
                    enabled = false,
                    readOnly = true,
                    isError = state.dialogTimestampError != null,
                    supportingText = state.dialogTimestampError?.let { error ->
                        { Text(stringResource(error)) }
                    },
                    interactionSource = timeFieldInteraction,
                    colors = OutlinedTextFieldDefaults.colors(
                        disabledTextColor = MaterialTheme.colorScheme.onSurface,
                        disabledBorderColor = MaterialTheme.colorScheme.outline,
                        disabledLabelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                        disabledSupportingTextColor = MaterialTheme.colorScheme.error,
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable(enabled = !state.isSaving) { showDatePicker = true }
                        .testTag("medication_note_dialog_time"),
                )

                Spacer(modifier = Modifier.height(16.dp))
                // No validation runs here; the error fields in state are the only feedback the
                // dialog shows after onSave.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(
                        onClick = onDismiss,
                        enabled = !state.isSaving,
                    ) {
                        Text(stringResource(R.string.medication_note_cancel_cta))
                    }
                    Button(
                        onClick = onSave,
                        enabled = !state.isSaving,
                        modifier = Modifier.testTag("medication_note_dialog_save"),
                    ) {
                        // The spinner replaces the label while saving, and the button is disabled
                        // at the same time, so a second tap cannot fire onSave again.
                        if (state.isSaving) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = MaterialTheme.colorScheme.onPrimary,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Text(stringResource(R.string.medication_note_save_cta))
                        }
                    }
                }
            }
        }
    }

    // The date and time pickers are separate dialogs composed after the main one, so they open on
    // top of it while it stays in composition.
    if (showDatePicker) {
        // Only today and earlier days can be selected.
        val systemZone = ZoneId.systemDefault()
        // The picker works in UTC-midnight millis, so today's local calendar day is re-expressed
        // as midnight UTC. For example, at 01:00 local in UTC+2 the UTC clock is still on the
        // previous day, yet the bound is midnight UTC of the local day, so local today stays
        // selectable. The value is captured when the picker opens and is not recomputed while it
        // stays open, even past midnight.
        val maxSelectableUtcDateMillis = rememberSaveable {
            val today = LocalDate.now(systemZone)
            today.atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli()
        }
        // Takes the note's local calendar day and re-expresses it as UTC midnight, so the picker
        // highlights the same day the time field shows. Passing the raw millis would select the
        // UTC day, which differs near midnight.
        val currentDayUtcMillis = remember(state.dialogTimestampMs) {
            val instant = Instant.ofEpochMilli(state.dialogTimestampMs)
            val localDate = instant.atZone(systemZone).toLocalDate()
            localDate.atStartOfDay(ZoneId.of("UTC")).toInstant().toEpochMilli()
        }
        // The year of the bound caps the year list, since isSelectableYear below accepts only
        // years up to it.
        val currentLocalYear = remember(maxSelectableUtcDateMillis) {
            Instant.ofEpochMilli(maxSelectableUtcDateMillis)
                .atZone(ZoneId.of("UTC"))
                .toLocalDate()
                .year
        }
        // Remembered so the picker gets a stable instance. The <= comparison keeps the bound day
        // itself selectable while rejecting every later day.
        val maxSelectableDate = remember(maxSelectableUtcDateMillis, currentLocalYear) {
            object : SelectableDates {
                override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                    utcTimeMillis <= maxSelectableUtcDateMillis

                override fun isSelectableYear(year: Int): Boolean = year <= currentLocalYear
            }
        }
        // The picker starts on the note's current local day.
        val datePickerState = rememberContentDatePickerState(
            initialSelectedDateMillis = currentDayUtcMillis,
            selectableDates = maxSelectableDate,
        )
        // Confirming always hides the picker. Only when a date is selected does it report it, as
        // UTC-midnight millis, and chain into the time picker, so OK with nothing selected just
        // closes. Cancel or an outside tap closes it without reporting anything.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        showDatePicker = false
                        datePickerState.selectedDateMillis?.let { selected ->
                            onDateSelected(selected)
                            showTimePicker = true
                        }
                    },
                ) {
                    Text(stringResource(R.string.dialog_ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) {
                    Text(stringResource(R.string.dialog_cancel))
                }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }

    // Hour and minute come from the timestamp in the system zone. rememberTimePickerState uses
    // them only when its state is first created, so later changes to the timestamp do not move the
    // dial while it is open.
    if (showTimePicker) {
        val parsed = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(state.dialogTimestampMs),
            ZoneId.systemDefault(),
        )
        // The picker is fixed to 24-hour mode whatever the locale, and its hour runs 0 to 23.
        val timeState = rememberTimePickerState(
            initialHour = parsed.hour,
            initialMinute = parsed.minute,
            is24Hour = true,
        )
        // Dismissing here leaves the date already sent by onDateSelected in place, with the time
        // unchanged.
        BasicAlertDialog(onDismissRequest = { showTimePicker = false }) {
            Surface(
                shape = MaterialTheme.shapes.extraLarge,
                tonalElevation = 6.dp,
            ) {
                Column(modifier = Modifier.padding(24.dp)) {
                    TimePicker(state = timeState)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Closes without calling onTimeSelected.
                        TextButton(
                            onClick = { showTimePicker = false },
                            enabled = !state.isSaving,
                        ) {
                            Text(stringResource(R.string.dialog_cancel))
                        }
                        // Hides the picker and reports only the hour and minute; combining them
                        // with the chosen date is up to the onTimeSelected handler.
                        TextButton(
                            onClick = {
                                showTimePicker = false
                                onTimeSelected(timeState.hour, timeState.minute)
                            },
                            enabled = !state.isSaving,
                        ) {
                            Text(stringResource(R.string.dialog_ok))
                        }
                    }
                }
            }
        }
    }
}
