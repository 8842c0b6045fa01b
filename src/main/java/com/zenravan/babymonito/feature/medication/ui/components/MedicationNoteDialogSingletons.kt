package com.zenravan.babymonito.feature.medication.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R

// Shared text contents for the medication note dialog's fields and buttons.
internal object MedicationNoteDialogSingletons {

  /**
   * Each value is built once when this object loads, so every composition reuses the same lambda.
   * The string is looked up only when the lambda runs, so it follows the current locale.
   */
  internal val `lambda$598168930`: @Composable () -> Unit = {
    Text(stringResource(R.string.medication_note_label))
  }

  internal val `lambda$649212545`: @Composable () -> Unit = {
    Text(stringResource(R.string.medication_note_label_placeholder))
  }

  internal val `lambda$-1419374951`: @Composable () -> Unit = {
    Text(stringResource(R.string.medication_note_notes_label))
  }

  internal val `lambda$388898808`: @Composable () -> Unit = {
    Text(stringResource(R.string.medication_note_notes_placeholder))
  }

  internal val `lambda$-324548518`: @Composable () -> Unit = {
    Text(stringResource(R.string.medication_note_time_label))
  }

  /**
   * The RowScope receiver lets these fill Material3 button content slots, which lay their children
   * out in a row.
   */
  internal val `lambda$-1540022615`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.medication_note_cancel_cta))
  }

  internal val `lambda$1661543337`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.dialog_ok))
  }

  internal val `lambda$-1009204121`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.dialog_cancel))
  }

  internal val `lambda$-474159849`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.dialog_cancel))
  }

  internal val `lambda$724135630`: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.dialog_ok))
  }
}
