package com.zenravan.babymonito.feature.datatransfer.ui

import android.content.ContentResolver
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.datatransfer.data.DataTransferRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import java.time.Clock

private const val TAG = "DataTransferVM"

class DataTransferViewModel(
    private val dataTransferRepository: DataTransferRepository,
    private val contentResolver: ContentResolver,
    private val babyRepository: BabyRepository,
    private val clock: Clock,
) : ViewModel() {

    /**
     * The import job currently running. Held so [onImportDismissed] can cancel it.
     */
    private var importJob: Job? = null

    private var pendingImportUri: Uri? = null

    private val _uiState = MutableStateFlow(DataTransferUiState())

    private var pendingImportDisplayName: String = ""

    /**
     * Call after the summary dialog is dismissed. Clears the pending import state.
     */
    fun onImportSummaryClosed() {
        resetPendingImport()
        _uiState.update { it.copy(isImporting = false, pendingImport = null) }
    }

    /**
     * Cancels [importJob] and resets the pending import state.
     */
    fun onImportDismissed() {
        // Cancelling before clearing the pending fields means the running job is stopped before
        // its state is dropped.
        importJob?.cancel()
        importJob = null
        resetPendingImport()
        _uiState.update { it.copy(isImporting = false, pendingImport = null) }
    }

    private fun resetPendingImport() {
        pendingImportUri = null
        pendingImportDisplayName = ""
    }

    /**
     * Unlike onImportSummaryClosed and onImportDismissed, this leaves isImporting unchanged.
     */
    private fun clearImportState() {
        pendingImportUri = null
        pendingImportDisplayName = ""
        _uiState.update { it.copy(pendingImport = null) }
    }

    /**
     * Yields "" when the query returns null, finds no row, has a null name column or throws, so
     * callers never see null.
     */
    private fun readDisplayName(uri: Uri): String =
        try {
            contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null, null, null,
            )?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }.orEmpty()
        } catch (e: Exception) {
            Log.w(TAG, "readDisplayName failed", e)
            ""
        }

    private fun safeCleanup(uri: Uri, counting: CountingOutputStream, capturedName: String) {
        // Returns without deleting anything when writeStarted is false.
        if (!counting.writeStarted) return
        // Only delete documents whose name carries the partial-export suffix.
        if (capturedName.endsWith(".bam.partial")) {
            try {
                // A false result or an exception is only logged, so cleanup never throws to its
                // caller.
                if (!DocumentsContract.deleteDocument(contentResolver, uri)) {
                    Log.w(TAG, "safeCleanup deleteDocument returned false for uri=$uri")
                }
            } catch (e: Exception) {
                Log.w(TAG, "safeCleanup deleteDocument failed", e)
            }
        } else {
            Log.w(TAG, "safeCleanup skipped — unexpected URI name: $capturedName")
        }
    }

    private fun sanitizeForFilename(s: String): String {
        // Each character outside ASCII letters, digits, '_' and '-' becomes one '_', then the
        // result is cut to 40 characters, e.g. "Lía M." gives "L_a_M_".
        val cleaned = NON_FILENAME_CHARS.replace(s, "_").take(40)
        // Every character maps to a non-blank one, so this fallback applies only to empty input.
        return cleaned.ifBlank { "baby" }
    }

    companion object {
        private val NON_FILENAME_CHARS = Regex("[^A-Za-z0-9_-]")

        fun factory(app: BabyMonitoApplication): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    DataTransferViewModel(
                        dataTransferRepository = app.container.dataTransferRepository,
                        contentResolver = app.contentResolver,
                        babyRepository = app.container.babyRepository,
                        clock = app.container.clock,
                    )
                }
            }
    }
}
