/*
 * Sealed set of one-off requests the data transfer screen acts on: launching system pickers to
 * create or open a document, asking for a passphrase for a chosen file URI, stepping through
 * import preview, mode choice and replace confirmation, then reporting the outcome.
 */
package com.zenravan.babymonito.feature.datatransfer.ui

import android.net.Uri
import androidx.annotation.StringRes
import com.zenravan.babymonito.feature.datatransfer.data.ImportMode
import com.zenravan.babymonito.feature.datatransfer.data.ImportPreview
import com.zenravan.babymonito.feature.datatransfer.data.ImportTallies

sealed class DataTransferUiEvent {
    data class RequestCreateDocument(val suggestedName: String) : DataTransferUiEvent()
    data object RequestOpenDocument : DataTransferUiEvent()
    data class RequestPassphrase(val uri: Uri) : DataTransferUiEvent()
    data class RequestImportPassphrase(val uri: Uri) : DataTransferUiEvent()
    data class ShowImportPreviewDialog(val preview: ImportPreview) : DataTransferUiEvent()
    data class ShowImportModeSheet(val preview: ImportPreview) : DataTransferUiEvent()
    data class ShowImportReplaceConfirm(val preview: ImportPreview) : DataTransferUiEvent()
    data object ShowImportWarningReschedule : DataTransferUiEvent()
    /**
     * Pairs the chosen import mode with its tallies so the summary can describe what that mode
     * did.
     */
    data class ShowImportSummary(
        val mode: ImportMode,
        val tallies: ImportTallies
    ) : DataTransferUiEvent()
    data class ExportSuccess(val fileName: String) : DataTransferUiEvent()
    /**
     * Format arguments default to empty, so messages without placeholders need only the resource
     * id.
     */
    data class ShowSnackbar(
        @param:StringRes val messageRes: Int,
        val formatArgs: List<Any> = emptyList()
    ) : DataTransferUiEvent()
}
