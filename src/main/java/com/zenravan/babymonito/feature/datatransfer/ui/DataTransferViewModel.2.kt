package com.zenravan.babymonito.feature.datatransfer.ui

import android.content.ContentResolver
import android.net.Uri
import android.provider.DocumentsContract
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.datatransfer.data.DataTransferRepository
import com.zenravan.babymonito.feature.datatransfer.data.ExportTooLargeException
import java.io.IOException
import java.security.GeneralSecurityException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DataTransferViewModel(
    private val dataTransferRepository: DataTransferRepository,
    private val contentResolver: ContentResolver,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DataTransferUiState())
    /**
     * Events queue here until the UI collects them, and each event is received once. send only
     * suspends once the buffer is full.
     */
    private val _events = Channel<DataTransferUiEvent>(Channel.BUFFERED)

    // ── Pending export name ────────────────────────────────────────────────────

    /**
     * Suggested name of the export document (`<base>.bam.partial`).
     *
     * [onPassphraseConfirmed] reads it to compute the rename target via SAF
     * DocumentsContract.
     *
     * Reset to null once an export that reached the write step has finished.
     */
    private var pendingSuggestedName: String? = null

    // ── Passphrase confirmation ────────────────────────────────────────────────

    /**
     * Called when the user confirms the passphrase.
     *
     * Uses the `<base>.bam.partial` → rename pattern:
     *
     * 1. Opens an output stream on [uri] (the `.partial` placeholder created by SAF).
     * 2. Writes ciphertext via [DataTransferRepository.exportTo] through a
     *    [CountingOutputStream].
     * 3. Closes the stream (via Kotlin's `use` on the CountingOutputStream wrapper) before
     *    the rename.
     * 4. Calls `DocumentsContract.renameDocument(contentResolver, uri, "<base>.bam")`. The
     *    `<base>` is the remainder after stripping the `.partial` suffix from
     *    [pendingSuggestedName], or `export.bam` as fallback.
     * 5. Emits [DataTransferUiEvent.ExportSuccess] on a successful rename, or
     *    [DataTransferUiEvent.ShowSnackbar] with a warning (resource id + format args)
     *    if the rename fails. The `.partial` document is then left in place.
     * 6. On any failure: reports the error and calls `safeCleanup` for the document.
     *
     * [passphrase] is wiped here unless [DataTransferRepository.exportTo] has already
     * completed.
     */
    fun onPassphraseConfirmed(uri: Uri, passphrase: CharArray) {
        viewModelScope.launch {
            // While this flag is set, onImportRequested returns without doing anything.
            _uiState.update { it.copy(isExporting = true) }

            val outputStream = try {
                contentResolver.openOutputStream(uri)
            } catch (e: Exception) {
                Log.w("DataTransferVM", "openOutputStream failed", e)
                null
            }

            if (outputStream == null) {
                _events.send(DataTransferUiEvent.ShowSnackbar(R.string.export_error_io))
                // passphrase has not been touched by exportTo yet; wipe here and bail.
                _uiState.update { it.copy(isExporting = false) }
                // exportTo never received the passphrase on this path, so this is the only place
                // it gets wiped.
                passphrase.fill('\u0000')
                return@launch
            }

            // Display name captured before writing; passed to safeCleanup on failure.
            val capturedName = readDisplayName(uri)

            // Counts the bytes written; passed to safeCleanup on failure.
            val counting = CountingOutputStream(outputStream)

            // True while this layer still has to wipe the passphrase; cleared once
            // exportTo has completed.
            var wipePassphrase = true
            try {
                // use closes the stream whether exportTo returns or throws. The rename below
                // therefore only runs after the document has been closed.
                counting.use {
                    dataTransferRepository.exportTo(it, passphrase)
                }

                // Stream is now closed and exportTo has completed, so the passphrase is
                // no longer wiped here.
                wipePassphrase = false

                // Rename from `<base>.bam.partial` to `<base>.bam`.
                //
                // Strip the `.partial` suffix from `pendingSuggestedName` to get the
                // `.bam` name. Fallback: if nothing is left, use "export.bam".
                val suggested = pendingSuggestedName.orEmpty()
                // removeSuffix leaves the string unchanged when it lacks ".partial". So
                // "report.bam.partial" becomes "report.bam", "report.bam" stays as is, and a null
                // name (read as "") is blank and falls back to "export.bam".
                val baseNameWithoutPartial = suggested.removeSuffix(".partial")
                val newDisplayName = if (baseNameWithoutPartial.isBlank()) {
                    "export.bam"
                } else {
                    baseNameWithoutPartial
                }

                // renameDocument returns the new document URI on success, or null when the
                // provider rejects the rename. The `.partial` document is not deleted when
                // the rename fails.
                val renamedUri = try {
                    // The target is a display name, not a path. A provider may signal rejection by
                    // returning null or by throwing.
                    DocumentsContract.renameDocument(contentResolver, uri, newDisplayName)
                } catch (e: UnsupportedOperationException) {
                    Log.w("DataTransferVM", "renameDocument unsupported on provider=${uri.authority}", e)
                    null
                } catch (e: Exception) {
                    Log.w("DataTransferVM", "renameDocument failed for provider=${uri.authority}", e)
                    null
                }

                // A null result covers both the provider rejecting the rename and either caught
                // exception. In all three cases the document keeps its ".partial" name and the
                // user gets a warning instead of success.
                if (renamedUri != null) {
                    _events.send(DataTransferUiEvent.ExportSuccess(newDisplayName))
                } else {
                    // Rename failed; the file keeps its `.partial` name.
                    // Passing `suggested` as a format arg so UI shows the exact placeholder
                    // name the user should look for.
                    _events.send(
                        DataTransferUiEvent.ShowSnackbar(
                            R.string.export_warning_rename_failed,
                            listOf(suggested),
                        ),
                    )
                }
            } catch (e: CancellationException) {
                // Clean up the document, then rethrow so cancellation is not turned into
                // a UI event.
                safeCleanup(uri, counting, capturedName)
                // This catch sits ahead of the Throwable catch, which would otherwise swallow
                // cancellation. Rethrowing lets the coroutine finish as cancelled, and the finally
                // block still wipes the passphrase and resets the state.
                throw e
            } catch (e: ExportTooLargeException) {
                Log.e("DataTransferVM", "export too large: ${e.plaintextSize}")
                _events.send(DataTransferUiEvent.ShowSnackbar(R.string.export_error_too_large))
                safeCleanup(uri, counting, capturedName)
            } catch (e: IOException) {
                Log.e("DataTransferVM", "export IO failure", e)
                _events.send(DataTransferUiEvent.ShowSnackbar(R.string.export_error_io))
                safeCleanup(uri, counting, capturedName)
            } catch (e: GeneralSecurityException) {
                Log.e("DataTransferVM", "export crypto failure", e)
                _events.send(DataTransferUiEvent.ShowSnackbar(R.string.export_error_io))
                safeCleanup(uri, counting, capturedName)
            } catch (e: Throwable) {
                // Any other failure is reported to the user as an I/O failure.
                Log.e("DataTransferVM", "export unexpected failure", e)
                _events.send(DataTransferUiEvent.ShowSnackbar(R.string.export_error_io))
                safeCleanup(uri, counting, capturedName)
            } finally {
                // The flag stays true when exportTo throws. So on that path the passphrase is
                // wiped here, and it is skipped only after exportTo has returned normally.
                if (wipePassphrase) {
                    passphrase.fill('\u0000')
                }

                // Clear the exporting state — always, regardless of error or success.
                _uiState.update { it.copy(isExporting = false) }
                // This is cleared on every path that reaches the write step, so a later export
                // never reuses this name for its rename target.
                pendingSuggestedName = null
            }
        }
    }

    // ── Import ────────────────────────────────────────────────────────────────

    /**
     * Called when the user asks to import from a file.
     *
     * If an import or export operation is already running, nothing happens; otherwise
     * [DataTransferUiEvent.RequestOpenDocument] is emitted.
     */
    fun onImportRequested() {
        // Either flag being set blocks a new import request, so at most one transfer is started
        // from here at a time.
        if (_uiState.value.isExporting || _uiState.value.isImporting) return
        // Clear lastError so stale feedback from import/export doesn't reappear
        _uiState.update { it.copy(lastError = null) }
        viewModelScope.launch {
            _events.send(DataTransferUiEvent.RequestOpenDocument)
        }
    }

}
