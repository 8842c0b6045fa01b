/*
 * Renders a modal form for adding or editing one weight entry of a baby. Weight text, date, errors
 * and saving status all come from a WeightUiState, and every edit goes back out through
 * onWeightChanged, onDateChanged, onSave and onDismiss. The only state held here is whether the
 * date picker is open. The date field is read-only and opens a DatePickerDialog limited to the
 * days from the baby's birthdate to state.todayMidnight. Those days are handled as UTC midnights,
 * so the shown day and the picked day agree whatever the device zone.
 */
package com.zenravan.babymonito.feature.weight.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.components.rememberContentDatePickerState
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.core.util.formatPattern
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.weight.data.toUtcMidnight
import com.zenravan.babymonito.feature.weight.ui.WeightUiState
import java.time.Instant
import java.time.ZoneId

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WeightFormDialog(
    state: WeightUiState,
    baby: BabyEntity,
    onWeightChanged: (String) -> Unit,
    onDateChanged: (Long) -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit,
) {
    // rememberSaveable keeps the picker open across configuration changes such as rotation. The
    // flag is set true only by the calendar icon or the overlay, and set false by either picker
    // button or by dismissing the picker.
    var isDatePickerVisible by rememberSaveable { mutableStateOf(false) }

    val datePattern = stringResource(R.string.pattern_date_short)
    val locale = rememberContentLocale()
    // Recomputed only when the date, the pattern or the locale changes. A dateMs of 0 or less
    // counts as no date and gives an empty field. Otherwise the millis are read as a UTC day, so
    // 86_400_000 formats as 2 January 1970 in every device zone.
    val formattedDate = remember(state.dateMs, datePattern, locale) {
        if (state.dateMs > 0L) {
            val date = Instant.ofEpochMilli(state.dateMs).atZone(UTC).toLocalDate()
            formatPattern(date, datePattern, locale)
        } else {
            ""
        }
    }

    // Tapping outside or pressing back calls onDismiss, which is the same callback the Cancel
    // button uses.
    BasicAlertDialog(onDismissRequest = onDismiss) {
        Surface(
            shape = MaterialTheme.shapes.extraLarge,
            tonalElevation = 6.dp,
        ) {
            Column(modifier = Modifier.padding(24.dp)) {
                Text(
                    text = if (state.editingWeightId == null) {
                        stringResource(R.string.weight_form_title)
                    } else {
                        stringResource(R.string.weight_form_edit_title)
                    },
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(modifier = Modifier.height(16.dp))
                OutlinedTextField(
                    value = state.weightInput,
                    onValueChange = onWeightChanged,
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text(stringResource(R.string.weight_form_grams_label)) },
                    placeholder = if (state.editingWeightId == null) {
                        { Text(stringResource(R.string.weight_form_placeholder)) }
                    } else {
                        null
                    },
                    isError = state.weightError != null,
                    supportingText = state.weightError?.let { { Text(stringResource(it)) } },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The Box lets the overlay below take exactly the text field's size.
                Box(contentAlignment = Alignment.TopStart) {
                    OutlinedTextField(
                        value = formattedDate,
                        onValueChange = {},
                        modifier = Modifier.fillMaxWidth(),
                        readOnly = true,
                        label = { Text(stringResource(R.string.weight_form_date_label)) },
                        trailingIcon = {
                            IconButton(onClick = { isDatePickerVisible = true }) {
                                Icon(Icons.Filled.CalendarToday, stringResource(R.string.onboarding_birthdate_hint))
                            }
                        },
                        supportingText = state.dateError?.let { { Text(stringResource(it)) } },
                        isError = state.dateError != null,
                    )
                    // Transparent overlay so a tap anywhere on the read-only field opens the picker.
                    val overlayInteraction = remember { MutableInteractionSource() }
                    // The overlay is drawn after the text field, so it sits on top and takes taps
                    // anywhere on the field, including the icon area. It opens the picker through
                    // the same flag as the icon. Setting indication to null suppresses the ripple.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .clickable(
                                interactionSource = overlayInteraction,
                                indication = null,
                            ) {
                                isDatePickerVisible = true
                            },
                    )
                }
                Spacer(modifier = Modifier.height(16.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    TextButton(onClick = onDismiss) {
                        Text(stringResource(R.string.dialog_cancel))
                    }
                    // Save is disabled while isSaving is true, which blocks repeat submission, and
                    // while the weight text is blank. The button does not look at weightError.
                    Button(
                        onClick = onSave,
                        enabled = !state.isSaving && state.weightInput.isNotBlank(),
                    ) {
                        // While saving, the spinner replaces the label, and onPrimary keeps it
                        // visible on the primary-colored button.
                        if (state.isSaving) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = MaterialTheme.colorScheme.onPrimary,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Text(stringResource(R.string.dialog_save))
                        }
                    }
                }
            }
        }
    }

    if (isDatePickerVisible) {
        // The bounds are computed each time the picker is shown. The lower bound is the birthdate
        // passed through toUtcMidnight, and the upper bound is state.todayMidnight, so days after
        // it cannot be chosen.
        val minDateMs = toUtcMidnight(baby.birthdateMs)
        val maxDateMs = state.todayMidnight

        // With no date set yet (dateMs of 0 or less), the picker starts on the upper bound
        // instead.
        val datePickerState = rememberContentDatePickerState(
            initialSelectedDateMillis = state.dateMs.takeIf { it > 0L }
                ?: maxDateMs,
            selectableDates = object : SelectableDates {
                // Both ends are inclusive, so the birth day and today are themselves selectable.
                // The comparison relies on DatePicker passing each day as UTC-midnight millis.
                override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                    utcTimeMillis >= minDateMs && utcTimeMillis <= maxDateMs

                // This narrows the year list in the same way. A birthdate late in one year with
                // today early in the next allows exactly those two years.
                override fun isSelectableYear(year: Int): Boolean {
                    val minYear = Instant.ofEpochMilli(minDateMs).atZone(UTC).year
                    val maxYear = Instant.ofEpochMilli(maxDateMs).atZone(UTC).year
                    return year >= minYear && year <= maxYear
                }
            },
        )
        // OK reports the picked day. If nothing is selected it falls back to the current
        // state.dateMs, so onDateChanged always receives a value. Cancel and outside taps only
        // close the picker.
        DatePickerDialog(
            onDismissRequest = { isDatePickerVisible = false },
            confirmButton = {
                TextButton(onClick = {
                    isDatePickerVisible = false
                    onDateChanged(datePickerState.selectedDateMillis ?: state.dateMs)
                }) { Text(stringResource(R.string.dialog_ok)) }
            },
            dismissButton = {
                TextButton(onClick = { isDatePickerVisible = false }) {
                    Text(stringResource(R.string.dialog_cancel))
                }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }
}

/**
 * This is the shared zone for formatting and for the year bounds, and it matches the UTC millis
 * that DatePicker works in.
 */
private val UTC: ZoneId = ZoneId.of("UTC")
