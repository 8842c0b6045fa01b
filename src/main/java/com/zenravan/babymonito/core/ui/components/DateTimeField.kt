/*
 * Shows a timestamp as a formatted, read-only text field and lets the user change it in two dialog
 * steps: date first, then time. Tapping the field or its icon opens the date dialog. Confirming a
 * date stores it in selectedDateMs and opens the time dialog. Only confirming the time reports
 * anything, calling onDateSelected and then onTimeSelected. Dismissing the time dialog, or the
 * date dialog by tapping outside it, puts selectedDateMs back to timestampMs.
 */
package com.zenravan.babymonito.core.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.core.util.formatPattern

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Reusable composable for date and time selection with a read-only text field and dialogs.
 *
 * @param timestampMs Current timestamp in milliseconds since epoch.
 * @param onDateSelected Callback invoked when a date is selected.
 * @param onTimeSelected Callback invoked when a time is selected.
 * @param enabled Whether the field is interactive.
 * @param modifier Modifier for the container.
 * @param birthdateMs Optional child birthdate in milliseconds (dates before this are disabled).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateTimeField(
    timestampMs: Long,
    onDateSelected: (Long) -> Unit,
    onTimeSelected: (Int, Int) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
    birthdateMs: Long? = null
) {
    // Dialog visibility flags; at most one is set to true by the handlers below, since confirming
    // the date clears showDatePicker before setting showTimePicker.
    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }
    // Holds the confirmed date between the two dialogs; keyed on timestampMs so a new value from
    // the caller discards any pending pick.
    var selectedDateMs by remember(timestampMs) { mutableLongStateOf(timestampMs) }

    // Converted in the device's default zone, so the shown text, the initial picker date and the
    // initial hour and minute all follow local wall-clock time.
    val dateTime = remember(timestampMs) {
        LocalDateTime.ofInstant(Instant.ofEpochMilli(timestampMs), ZoneId.systemDefault())
    }
    val dateTimePattern = stringResource(R.string.pattern_date_time)
    val contentLocale = rememberContentLocale()
    // Reformatted only when the timestamp, the pattern resource or the content locale changes.
    val formattedDate = remember(dateTime, dateTimePattern, contentLocale) {
        formatPattern(dateTime, dateTimePattern, contentLocale)
    }

    // Button and read-only TextField
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // onValueChange is empty because the field is display-only; edits happen solely through
        // the dialogs.
        OutlinedTextField(
            value = formattedDate,
            onValueChange = {},
            readOnly = true,
            label = dateTimeFieldLabel,
            trailingIcon = {
                IconButton(onClick = { if (enabled) showDatePicker = true }, enabled = enabled) {
                    dateTimeFieldIcon()
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled
        )
        // Transparent overlay the size of the field, so a tap anywhere on it opens the date
        // dialog; indication is null, so the tap shows no ripple. It is left out when disabled, so
        // taps do nothing.
        if (enabled) {
            val interactionSource = remember { MutableInteractionSource() }
            Box(
                Modifier
                    .matchParentSize()
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null
                    ) { showDatePicker = true }
            )
        }
    }

    if (showDatePicker) {
        // Lower and upper bounds are built only when a birthdate is given; otherwise
        // dateSelectable is null and the date picker gets no selectable-dates limit.
        val dateSelectable = if (birthdateMs != null) {
            val utcZone = ZoneId.of("UTC")
            val systemZone = ZoneId.systemDefault()

            // Convert birthdateMs to LocalDate using both UTC and System default, then back to 00:00 UTC
            val birthdateLocalDateSys = java.time.LocalDate.ofInstant(Instant.ofEpochMilli(birthdateMs), systemZone)
                .atStartOfDay(utcZone).toInstant().toEpochMilli()
            // Example: device zone UTC+2, birth at 00:30 local on 10 March is 22:30 UTC on 9
            // March. The system-zone date gives midnight UTC of 10 March and the UTC date gives
            // midnight UTC of 9 March; the minimum taken next keeps both days selectable.
            val birthdateLocalDateUtc = java.time.LocalDate.ofInstant(Instant.ofEpochMilli(birthdateMs), utcZone)
                .atStartOfDay(utcZone).toInstant().toEpochMilli()
            
            // Use the earliest of the two to be inclusive of the birth day regardless of timezone
            val minSelectableMillis = minOf(birthdateLocalDateSys, birthdateLocalDateUtc)

            // Convert "now" to the start of today in both UTC and System default, 
            // then back to 00:00 UTC to ensure today is inclusive.
            val nowMs = System.currentTimeMillis()
            // Same two-zone anchoring as for the birthdate, but at the upper end.
            val nowAnchorUtc = java.time.LocalDate.ofInstant(Instant.ofEpochMilli(nowMs), utcZone)
                .atStartOfDay(utcZone).toInstant().toEpochMilli()
            val nowAnchorSys = java.time.LocalDate.ofInstant(Instant.ofEpochMilli(nowMs), systemZone)
                .atStartOfDay(utcZone).toInstant().toEpochMilli()
            // Taking the later anchor means today is never excluded, whichever side of the UTC
            // date line the device is on.
            val maxSelectableMillis = maxOf(nowAnchorUtc, nowAnchorSys)

            // For year range, use UTC to be most consistent
            val minYear = Instant.ofEpochMilli(minSelectableMillis).atZone(utcZone).year
            // Years are taken in UTC because both bounds are already UTC midnights.
            val maxYear = Instant.ofEpochMilli(maxSelectableMillis).atZone(utcZone).year

            object : SelectableDates {
                override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                    // Both ends inclusive; the picker passes UTC midnight values, which line up
                    // exactly with the anchored bounds.
                    return utcTimeMillis >= minSelectableMillis && utcTimeMillis <= maxSelectableMillis
                }

                override fun isSelectableYear(year: Int): Boolean {
                    // Limits the year list to the span between the two bounds.
                    return year >= minYear && year <= maxYear
                }
            }
        } else null

        // The material3 DatePicker expects a UTC midnight epoch corresponding to the local date's year/month/day.
        val initialDateLocal = dateTime.toLocalDate()
        // Example: a local date of 5 June becomes midnight UTC of 5 June, whatever the local
        // offset, so the picker highlights the same calendar day the field shows.
        val initialUtcMidnight = initialDateLocal
            .atStartOfDay(ZoneId.of("UTC"))
            .toInstant()
            .toEpochMilli()

        // The second argument is passed only when bounds exist.
        val datePickerState = if (dateSelectable != null) {
            rememberContentDatePickerState(
                initialUtcMidnight,
                dateSelectable
            )
        } else {
            rememberContentDatePickerState(initialUtcMidnight)
        }
        // Tapping outside the dialog resets the pending date, so a later time dialog cannot use a
        // stale choice.
        DatePickerDialog(
            onDismissRequest = {
                showDatePicker = false
                selectedDateMs = timestampMs
            },
            confirmButton = {
                TextButton(onClick = {
                    showDatePicker = false
                    // The picker returns a UTC midnight epoch for the selected date.
                    selectedDateMs = datePickerState.selectedDateMillis ?: timestampMs
                    showTimePicker = true
                }) {
                    datePickerConfirmText()
                }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) {
                    datePickerDismissText()
                }
            }
        ) {
            DatePicker(state = datePickerState)
        }
    }

    if (showTimePicker) {
        // Starts from the current local hour and minute in 24-hour mode.
        val timePickerState = rememberTimePickerState(
            initialHour = dateTime.hour,
            initialMinute = dateTime.minute,
            is24Hour = true
        )
        // Dismissing by tapping outside discards the date picked in the previous step, and no
        // callback fires.
        BasicAlertDialog(onDismissRequest = {
            showTimePicker = false
            selectedDateMs = timestampMs
        }) {
            Surface(
                shape = MaterialTheme.shapes.extraLarge,
                tonalElevation = 6.dp
            ) {
                Column(modifier = Modifier.padding(24.dp)) {
                    TimePicker(state = timePickerState)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        TextButton(onClick = {
                            showTimePicker = false
                            selectedDateMs = timestampMs
                        }) {
                            timePickerDismissText()
                        }
                        // The only place the callbacks run: the date is reported first as a UTC
                        // midnight epoch, then the chosen hour and minute, so the caller has to
                        // combine the two itself.
                        TextButton(onClick = {
                            showTimePicker = false
                            onDateSelected(selectedDateMs)
                            onTimeSelected(timePickerState.hour, timePickerState.minute)
                        }) {
                            timePickerConfirmText()
                        }
                    }
                }
            }
        }
    }
}
