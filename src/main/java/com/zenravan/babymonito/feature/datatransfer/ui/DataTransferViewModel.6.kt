package com.zenravan.babymonito.feature.datatransfer.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.datatransfer.data.DataTransferRepository
import com.zenravan.babymonito.feature.datatransfer.data.ImportCorruptException
import com.zenravan.babymonito.feature.datatransfer.data.ImportDuplicatePrimaryKeyException
import com.zenravan.babymonito.feature.datatransfer.data.ImportMode
import com.zenravan.babymonito.feature.datatransfer.data.ImportSessionLostException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class DataTransferViewModel(
    private val dataTransferRepository: DataTransferRepository,
) : ViewModel() {

    // -----------------------------------------------------------------------
    // State + event channel
    // -----------------------------------------------------------------------

    private val _uiState = MutableStateFlow(DataTransferUiState())

    /**
     * A buffered channel holds one-shot events until the UI collects them, and each event goes to
     * a single receiver, so a snackbar is not replayed the way state would be.
     */
    private val _events = Channel<DataTransferUiEvent>(Channel.BUFFERED)

    /**
     * Applies the import after the user chooses a mode.
     *
     * Without a pending import preview only the session-lost snackbar is
     * shown. On success the summary is sent and the preview is dropped;
     * every caught failure sends its snackbar and clears the cached import
     * state. The importing flag is reset on every exit.
     */
    private suspend fun applyImport(mode: ImportMode) {
        try {
            val preview = _uiState.value.importPreview
            if (preview == null) {
                Log.w("DataTransferVM", "applyImport called with null importPreview — process likely killed mid-flow")
                _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_session_lost))
                return
            }
            try {
                val result = dataTransferRepository.applyImport(
                    previewToken = preview.previewToken,
                    mode = mode,
                )
                _events.send(
                    DataTransferUiEvent.ShowImportSummary(
                        mode = mode,
                        tallies = result.tallies,
                    ),
                )
                // When the post-import reschedule had failures, surface the
                // warning snackbar once.
                if (!result.rescheduleSucceeded) {
                    // Sent after the summary, so the collector receives it second.
                    _events.send(DataTransferUiEvent.ShowImportWarningReschedule)
                }
                // The preview is dropped only after the summary and any warning are queued; a
                // cancellation while sending leaves it in place.
                _uiState.update { it.copy(importPreview = null) }
            } catch (e: ImportSessionLostException) {
                Log.w("DataTransferVM", "applyImport: session lost (cache miss)")
                _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_session_lost))
                clearImportState()
            } catch (e: ImportDuplicatePrimaryKeyException) {
                _events.send(
                    DataTransferUiEvent.ShowSnackbar(
                        messageRes = R.string.import_error_duplicate_pks,
                        formatArgs = listOf(e.entityType),
                    ),
                )
                clearImportState()
            } catch (e: ImportCorruptException) {
                _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_corrupt))
                clearImportState()
            } catch (e: CancellationException) {
                // Rethrow so job cancellation propagates; this typed catch
                // must sit before the generic `catch (Throwable)` below.
                throw e
            } catch (e: Throwable) {
                // Only this fallback logs a stack trace; the typed failures above send their own
                // messages without one.
                Log.e("DataTransferVM", "import apply failed", e)
                _events.send(DataTransferUiEvent.ShowSnackbar(R.string.import_error_apply_failed))
                clearImportState()
            }
        } finally {
            // Runs on every exit, including the early return when no preview is present and a
            // rethrown cancellation, so the importing flag cannot stay set.
            _uiState.update { it.copy(isImporting = false) }
        }
    }

}
