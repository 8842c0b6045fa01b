/*
 * Holds text-rendering composable lambdas for the medication note dialog as values of a single
 * object, so each one is created once and the same instance is reused wherever it is passed. Each
 * lambda only looks up a string resource and shows it with Text.
 */
package com.zenravan.babymonito.feature.medication.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R

// Shared text contents for the medication note dialog's fields and buttons.
internal object MedicationNoteDialogSingletons {

  /**
   * These take no receiver, so they fit plain slot parameters such as a text field's label or
   * placeholder.
   */
  internal val labelFieldLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.medication_note_label))
  }

  internal val labelPlaceholder: @Composable () -> Unit = {
    Text(stringResource(R.string.medication_note_label_placeholder))
  }

  internal val notesFieldLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.medication_note_notes_label))
  }

  internal val notesPlaceholder: @Composable () -> Unit = {
    Text(stringResource(R.string.medication_note_notes_placeholder))
  }

  internal val timeFieldLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.medication_note_time_label))
  }

  /**
   * The RowScope receiver matches the content slot type of Material3 buttons, so these can be
   * passed straight in as button content.
   */
  internal val cancelCta: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.medication_note_cancel_cta))
  }

  /**
   * The picker buttons reuse the generic dialog_ok and dialog_cancel strings, while cancelCta has
   * its own string.
   */
  internal val datePickerOkLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.dialog_ok))
  }

  internal val datePickerCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.dialog_cancel))
  }

  internal val timePickerCancelLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.dialog_cancel))
  }

  internal val timePickerOkLabel: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.dialog_ok))
  }
}
