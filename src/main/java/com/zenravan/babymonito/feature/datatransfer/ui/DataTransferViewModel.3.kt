package com.zenravan.babymonito.feature.datatransfer.ui

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.datatransfer.data.BamFormatException
import com.zenravan.babymonito.feature.datatransfer.data.DataTransferRepository
import com.zenravan.babymonito.feature.datatransfer.data.ExportFormatVersionMismatchException
import com.zenravan.babymonito.feature.datatransfer.data.ImportAppIdMismatchException
import com.zenravan.babymonito.feature.datatransfer.data.ImportFileIncompleteException
import com.zenravan.babymonito.feature.datatransfer.data.ImportTooLargeException
import com.zenravan.babymonito.feature.datatransfer.data.SchemaVersionMismatchException
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.EOFException
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class DataTransferViewModel @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val dataTransferRepository: DataTransferRepository,
) : ViewModel() {

    private val contentResolver: ContentResolver = context.contentResolver

    private val _uiState = MutableStateFlow(
        DataTransferUiState(
            lastExportFormatFullName = deriveExportFormatFullName(context.getString(R.string.csv_export_filename)),
        ),
    )

    /**
     * A buffered channel lets events queue until a collector reads them.
     */
    private val _events = Channel<DataTransferUiEvent>(Channel.BUFFERED)

    private var importJob: Job? = null

    private var pendingImportUri: Uri? = null

    private var pendingImportDisplayName: String? = null

    /**
     * Handles a selected `.bam` file.
     * Checks for the partial-file guard, stores the pending state, and runs previewHeader.
     */
    fun onDocumentSelected(uri: Uri?) {
        // A null uri is ignored with no event and no state change.
        if (uri == null) return

        // Determine file type to show appropriate error for .partial
        val displayName = readDisplayName(uri)
        // Rejected by name before any stream is opened; this path sets no pending state and never
        // raises isImporting.
        if (displayName.endsWith(".partial")) {
            // Channel.send is a suspend call, so it needs a coroutine even though this path
            // returns at once.
            viewModelScope.launch {
                _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_partial_file))
            }
            return
        }

        pendingImportUri = uri
        pendingImportDisplayName = displayName
        _uiState.update { it.copy(isImporting = true) }
        importJob = viewModelScope.launch {
            try {
                try {
                    // A missing stream or a missing header both end up as an IO failure.
                    contentResolver
                        .openInputStream(uri)
                        ?.use { dataTransferRepository.previewHeader(it, displayName) }
                        ?: throw IOException("openInputStream returned null")
                    // Sent only after previewHeader returns without throwing; use has already
                    // closed the stream.
                    _events.send(DataTransferUiEvent.RequestImportPassphrase(uri))
                    return@launch
                } catch (e: CancellationException) {
                    // Rethrown ahead of the Throwable catch-all so coroutine cancellation keeps
                    // propagating instead of surfacing as a corrupt-file snackbar.
                    throw e
                } catch (_: ImportAppIdMismatchException) {
                    _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_not_bhl_file))
                } catch (e: SchemaVersionMismatchException) {
                    _events.send(
                        DataTransferUiEvent.ShowSnackbar(
                            R.string.import_error_schema_mismatch,
                            listOf(e.exportSchema, e.currentSchema),
                        ),
                    )
                } catch (e: ExportFormatVersionMismatchException) {
                    _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_format_mismatch))
                } catch (_: ImportFileIncompleteException) {
                    _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_partial_file))
                } catch (_: ImportTooLargeException) {
                    _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_too_large))
                } catch (e: BamFormatException) {
                    // Branch on e.reason; unknown reasons fall back to import_error_corrupt.
                    val resId = when (e.reason) {
                        "magic" -> R.string.import_error_not_bhl_file
                        "version" -> R.string.import_error_version_too_recent
                        else -> R.string.import_error_corrupt
                    }
                    _events.send(DataTransferUiEvent.ShowSnackbar(resId))
                } catch (e: EOFException) {
                    Log.w("DataTransferVM", "import previewHeader truncated stream", e)
                    _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_corrupt))
                } catch (e: IOException) {
                    Log.w("DataTransferVM", "import previewHeader IO failure", e)
                    _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_io))
                } catch (e: Throwable) {
                    // Catch-all for any other failure.
                    Log.e("DataTransferVM", "import previewHeader unexpected failure", e)
                    _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_corrupt))
                }
                // Only failure paths reach this; a successful preview returns early, so the
                // pending URI and name stay set for the passphrase step.
                resetPendingImport()
            } finally {
                // Runs after return@launch, after any caught failure and on cancellation, so
                // isImporting is cleared on every exit.
                _uiState.update { it.copy(isImporting = false) }
            }
        }
    }
}
