/*
 * Turns each one-off event from the data transfer flow into an effect on the screen: a snackbar, a
 * document picker launch, or a change to the MutableState values the screen owns for its
 * passphrase prompt, preview dialog, mode sheet, replace confirmation and summary. Import steps
 * advance by clearing the previous step's state while setting the next, so one dialog closes as
 * the following one opens.
 */
package com.zenravan.babymonito.feature.datatransfer.ui

import android.content.Context
import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.datatransfer.data.ImportMode
import com.zenravan.babymonito.feature.datatransfer.data.ImportPreview
import com.zenravan.babymonito.feature.datatransfer.data.ImportTallies

import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles each [DataTransferUiEvent]: launches the matching document picker or shows a
 * snackbar, and updates the screen-local dialog state.
 */
internal class DataTransferEventCollector(
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val createDocumentLauncher: ManagedActivityResultLauncher<String, Uri?>,
    private val openDocumentLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
    private val pendingExportUri: MutableState<Uri?>,
    private val showImportPassphrase: MutableState<Boolean>,
    private val importPreview: MutableState<ImportPreview?>,
    private val importModeSheetFor: MutableState<ImportPreview?>,
    private val importReplaceConfirmFor: MutableState<ImportPreview?>,
    private val importRescheduleWarning: MutableState<Boolean>,
    private val importSummary: MutableState<Pair<ImportMode, ImportTallies>?>,
) : FlowCollector<DataTransferUiEvent> {

    /**
     * showSnackbar suspends until the snackbar is dismissed, so when this collects a flow, the
     * next event is handled only after the current snackbar is gone.
     */
    override suspend fun emit(event: DataTransferUiEvent) {
        when (event) {
            is DataTransferUiEvent.ShowSnackbar -> {
                // With no format arguments the plain string is used; otherwise the list is spread
                // into the vararg, so a single argument such as "3" fills the first placeholder.
                val message = if (event.formatArgs.isEmpty()) {
                    context.getString(event.messageRes)
                } else {
                    context.getString(event.messageRes, *event.formatArgs.toTypedArray())
                }
                snackbarHostState.showSnackbar(message)
            }
            is DataTransferUiEvent.RequestCreateDocument ->
                createDocumentLauncher.launch(event.suggestedName)
            is DataTransferUiEvent.RequestPassphrase ->
                pendingExportUri.value = event.uri
            is DataTransferUiEvent.ExportSuccess ->
                snackbarHostState.showSnackbar(context.getString(R.string.export_success, event.fileName))
            is DataTransferUiEvent.RequestOpenDocument ->
                openDocumentLauncher.launch(arrayOf("application/octet-stream", "*/*"))
            is DataTransferUiEvent.RequestImportPassphrase ->
                showImportPassphrase.value = true
            is DataTransferUiEvent.ShowImportPreviewDialog ->
                importPreview.value = event.preview
            is DataTransferUiEvent.ShowImportModeSheet -> {
                // Clearing the preview hides that dialog as the mode sheet opens for the same
                // preview.
                importPreview.value = null
                importModeSheetFor.value = event.preview
            }
            is DataTransferUiEvent.ShowImportReplaceConfirm -> {
                // Closes the mode sheet as the replace confirmation opens.
                importModeSheetFor.value = null
                importReplaceConfirmFor.value = event.preview
            }
            is DataTransferUiEvent.ShowImportSummary -> {
                // Clears the confirmation, mode sheet and reschedule warning, then stores the mode
                // and tallies together as one pair for the summary.
                importReplaceConfirmFor.value = null
                importModeSheetFor.value = null
                importRescheduleWarning.value = false
                importSummary.value = event.mode to event.tallies
            }
            is DataTransferUiEvent.ShowImportWarningReschedule -> {
                // The flag is set before showSnackbar suspends, and it is cleared again when the
                // summary event arrives.
                importRescheduleWarning.value = true
                snackbarHostState.showSnackbar(
                    context.getString(R.string.import_warning_reschedule_failed),
                )
            }
        }
    }
}
