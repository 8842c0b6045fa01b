/*
 * Holds shared composable lambdas for a date-time field and its picker dialogs: the field label, a
 * calendar icon, and the confirm and cancel button texts. Each is a top-level val, so one lambda
 * instance exists and is passed around instead of being rebuilt.
 */
package com.zenravan.babymonito.core.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R

internal val dateTimeFieldLabel: @Composable () -> Unit =
    {
        Text(stringResource(R.string.feeding_form_datetime_label))
    }

/**
 * A null contentDescription leaves the icon decorative, so accessibility services skip it.
 */
internal val dateTimeFieldIcon: @Composable () -> Unit =
    {
        Icon(
            imageVector = Icons.Default.DateRange,
            contentDescription = null,
        )
    }

/**
 * The RowScope receiver matches the content lambda type of a Material3 button.
 */
internal val datePickerConfirmText: @Composable RowScope.() -> Unit =
    {
        Text(stringResource(R.string.feeding_dialog_ok))
    }

internal val datePickerDismissText: @Composable RowScope.() -> Unit =
    {
        Text(stringResource(R.string.dialog_cancel))
    }

/**
 * The time picker has its own lambdas but uses the same string resources as the date picker.
 */
internal val timePickerDismissText: @Composable RowScope.() -> Unit =
    {
        Text(stringResource(R.string.dialog_cancel))
    }

internal val timePickerConfirmText: @Composable RowScope.() -> Unit =
    {
        Text(stringResource(R.string.feeding_dialog_ok))
    }
