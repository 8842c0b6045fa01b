/*
 * Two composables handle the import-mode step. One is a bottom sheet that offers MERGE or REPLACE,
 * and the other is a dialog that confirms REPLACE and shows the counts the file will bring in.
 * Neither keeps state of its own; every choice goes out through callbacks. Nothing here moves from
 * the sheet to the dialog, so the caller reacts to onModeSelected and decides when each one is in
 * composition. Small private helpers supply the button and title labels from string resources.
 */
package com.zenravan.babymonito.feature.datatransfer.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy

import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.datatransfer.data.ImportMode
import com.zenravan.babymonito.feature.datatransfer.data.PreviewCounts

/**
 * Lets the user pick MERGE or REPLACE for a previewed import. Swipe-down, scrim tap and Cancel all
 * call onDismiss.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImportModeBottomSheet(
    onModeSelected: (ImportMode) -> Unit,
    onDismiss: () -> Unit,
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height instead of
    // stopping halfway, so the title, both warnings and all three buttons are visible at once.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // The mode buttons only invoke callbacks and never hide the sheet state, so the sheet stays on
    // screen until the caller drops this composable from composition; the test tag lets UI tests
    // find the sheet.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = state,
        modifier = Modifier.testTag("import_mode_sheet"),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = stringResource(R.string.import_mode_title),
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                text = stringResource(R.string.import_mode_merge_label),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = stringResource(R.string.import_mode_merge_warning),
                style = MaterialTheme.typography.bodyMedium,
            )
            // MERGE uses a filled Button and REPLACE an OutlinedButton, which makes the
            // non-destructive choice the more prominent one.
            Button(
                onClick = { onModeSelected(ImportMode.MERGE) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.import_mode_action_merge))
            }
            Text(
                text = stringResource(R.string.import_mode_replace_label),
                style = MaterialTheme.typography.titleSmall,
            )
            // REPLACE wipes the current data, so its warning is shown in the error colour.
            Text(
                text = stringResource(R.string.import_mode_replace_warning),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.error,
            )
            // Choosing REPLACE here only reports the mode; this sheet performs no confirmation
            // itself.
            OutlinedButton(
                onClick = { onModeSelected(ImportMode.REPLACE) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.import_mode_action_replace))
            }
            // Cancel goes to the same onDismiss as swipe and scrim tap, so the caller cannot tell
            // these exits apart.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The label helper is a RowScope extension, which it can be because a TextButton's
                // content lambda runs in RowScope.
                ImportModeCancelText()
            }
        }
    }
}

/**
 * Second confirmation before REPLACE wipes the current data; shows what the file will bring in.
 */
@Composable
fun ImportReplaceConfirmDialog(
    counts: PreviewCounts,
    onConfirmReplace: () -> Unit,
    onCancel: () -> Unit,
) {
    // A back press or an outside tap goes to onCancel, so only the confirm button can reach
    // onConfirmReplace; SecureOn blocks screenshots and screen recording of the dialog.
    AlertDialog(
        onDismissRequest = onCancel,
        modifier = Modifier.testTag("import_replace_confirm_dialog"),
        properties = DialogProperties(securePolicy = SecureFlagPolicy.SecureOn, usePlatformDefaultWidth = true),
        title = { ImportReplaceConfirmTitleText() },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(stringResource(R.string.import_replace_confirm_body))
                // The five counts are passed in a fixed order (feedings, diapers, weights,
                // medication notes, daily cares), and the placeholders in
                // import_replace_confirm_counts must follow that same order; for counts 12, 4, 2,
                // 0, 7, the first placeholder gets 12 and the last gets 7.
                Text(
                    text = stringResource(
                        R.string.import_replace_confirm_counts,
                        counts.feedings,
                        counts.diapers,
                        counts.weights,
                        counts.medicationNotes,
                        counts.dailyCares,
                    ),
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = onConfirmReplace,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
            ) {
                // The confirm label takes the error colour from the button's contentColor, which
                // matches the red REPLACE warning in the sheet.
                ImportReplaceConfirmActionText()
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel) {
                ImportModeCancelSecondText()
            }
        },
    )
}

/**
 * ImportModeCancelText and ImportModeCancelSecondText show the same dialog_cancel string; each is
 * an extension on RowScope only because its caller is a button content slot.
 */
@Composable
private fun RowScope.ImportModeCancelText() {
    Text(stringResource(R.string.dialog_cancel))
}

/**
 * The title helper is not a RowScope extension, because AlertDialog's title slot is a plain
 * composable lambda.
 */
@Composable
private fun ImportReplaceConfirmTitleText() {
    Text(stringResource(R.string.import_replace_confirm_title))
}

@Composable
private fun RowScope.ImportReplaceConfirmActionText() {
    Text(stringResource(R.string.import_replace_confirm_action))
}

@Composable
private fun RowScope.ImportModeCancelSecondText() {
    Text(stringResource(R.string.dialog_cancel))
}
