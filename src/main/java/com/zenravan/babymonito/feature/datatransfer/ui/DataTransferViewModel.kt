package com.zenravan.babymonito.feature.datatransfer.ui

import android.content.ContentResolver
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.datatransfer.data.BamFormatException
import com.zenravan.babymonito.feature.datatransfer.data.DataTransferRepository
import com.zenravan.babymonito.feature.datatransfer.data.ExportFormatVersionMismatchException
import com.zenravan.babymonito.feature.datatransfer.data.ExportTooLargeException
import com.zenravan.babymonito.feature.datatransfer.data.ImportAppIdMismatchException
import com.zenravan.babymonito.feature.datatransfer.data.ImportCorruptException
import com.zenravan.babymonito.feature.datatransfer.data.ImportDuplicatePrimaryKeyException
import com.zenravan.babymonito.feature.datatransfer.data.ImportFileIncompleteException
import com.zenravan.babymonito.feature.datatransfer.data.ImportMode
import com.zenravan.babymonito.feature.datatransfer.data.ImportPreview
import com.zenravan.babymonito.feature.datatransfer.data.ImportResult
import com.zenravan.babymonito.feature.datatransfer.data.ImportSessionLostException
import com.zenravan.babymonito.feature.datatransfer.data.ImportTooLargeException
import com.zenravan.babymonito.feature.datatransfer.data.SchemaVersionMismatchException
import java.io.EOFException
import java.io.IOException
import java.security.GeneralSecurityException
import java.time.Clock
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.concurrent.CancellationException
import javax.crypto.AEADBadTagException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException

private const val TAG = "DataTransferVM"

// Anything outside letters, digits, '_' and '-' is stripped from the suggested
// default name, whatever name is configured on the active baby profile.
private val NON_FILENAME_CHARS = Regex("""[^A-Za-z0-9_-]""")

/**
 * The quoted 'h' is a literal letter between hours and minutes.
 */
private val FILENAME_DATE_PATTERN: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH'h'mm")

/**
 * Coordinates the backup export and import flows.
 *
 * Side effects that the screen has to perform (launching the SAF picker, opening the
 * passphrase dialog) are surfaced as a one-shot [Channel] so they are never replayed
 * on recomposition.
 */
class DataTransferViewModel(
    private val dataTransferRepository: DataTransferRepository,
    private val contentResolver: ContentResolver,
    private val babyRepository: BabyRepository,
    private val clock: Clock,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DataTransferUiState())
    val uiState: StateFlow<DataTransferUiState> = _uiState.asStateFlow()

    // A buffered channel lets send proceed without a collector until the buffer fills;
    // receiveAsFlow hands each event to only one collector.
    private val _events = Channel<DataTransferUiEvent>(Channel.BUFFERED)
    val events: Flow<DataTransferUiEvent> = _events.receiveAsFlow()

    /** File picked for import, read by [onImportPassphraseConfirmed]. */
    private var pendingImportUri: Uri? = null
    private var pendingImportDisplayName: String = ""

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

    /**
     * The import job currently running. Held so [onImportDismissed] can cancel it.
     */
    private var importJob: Job? = null

    // Builds a suggested file name from the active baby's name and the current time,
    // then asks the screen to open the create-document picker with it.
    fun onExportRequested() {
        // This check runs before the launch, so a new export request is ignored while an export or
        // import is flagged as running.
        if (_uiState.value.isExporting || _uiState.value.isImporting) return
        viewModelScope.launch {
            // Any failure reading the active babies, or an empty list, leaves the name empty, so
            // sanitizeForFilename falls back to "baby".
            val babyName = runCatching { babyRepository.getActiveBabies().first().firstOrNull()?.name }
                .getOrNull()
                .orEmpty()
            // The time is taken in the device's default zone, not UTC, so the name matches the
            // user's local clock.
            val formattedDate = clock.instant()
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime()
                .format(FILENAME_DATE_PATTERN)
            val suggested = "baby-monito-${sanitizeForFilename(babyName)}-$formattedDate.bam.partial"
            pendingSuggestedName = suggested
            _events.send(DataTransferUiEvent.RequestCreateDocument(suggested))
        }
    }

    fun onDocumentCreated(uri: Uri?) {
        // A null uri sends no event, so the passphrase step never starts.
        if (uri == null) return
        viewModelScope.launch {
            _events.send(DataTransferUiEvent.RequestPassphrase(uri))
        }
    }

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
        // Clear errorMessage so stale feedback from import/export doesn't reappear
        _uiState.update { it.copy(errorMessage = null) }
        viewModelScope.launch {
            _events.send(DataTransferUiEvent.RequestOpenDocument)
        }
    }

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

    /**
     * Reads the picked file with the given passphrase, posts the backup preview or an error
     * message, and wipes the passphrase afterwards.
     */
    fun onImportPassphraseConfirmed(passphrase: CharArray) {
        // The pending values are copied into locals, so the launched import uses the file that was
        // picked when the passphrase was confirmed.
        val uri = pendingImportUri
        val displayName = pendingImportDisplayName
        if (uri == null) {
            // The early return never reaches the finally block below, so the passphrase is wiped
            // here as well.
            passphrase.fill('\u0000')
            Log.w("DataTransferVM", "onImportPassphraseConfirmed called but no pendingImportUri")
            return
        }
        // Set before launching. The finally block is the only place that clears it, on every
        // outcome.
        _uiState.update { it.copy(isImporting = true) }
        importJob =
            viewModelScope.launch {
                try {
                    val result =
                        contentResolver.openInputStream(uri)?.use { input ->
                            dataTransferRepository.importFrom(
                                input,
                                displayName,
                                passphrase,
                                ImportMode.REPLACE,
                                true,
                            )
                        } ?: throw IOException("openInputStream returned null")
                    when (result) {
                        is ImportResult.Preview -> {
                            val preview = result.preview
                            _uiState.update { it.copy(importPreview = preview) }
                            _events.send(DataTransferUiEvent.ShowImportPreviewDialog(preview))
                        }
                        else -> error("expected Preview, got $result")
                    }
                } catch (c: CancellationException) {
                    // Must be rethrown before the Throwable catch below. Otherwise a cancelled
                    // import would be swallowed and reported as a corrupt file instead of ending
                    // the coroutine.
                    throw c
                } catch (_: javax.crypto.AEADBadTagException) {
                    // An AEAD tag mismatch cannot tell a wrong passphrase from altered ciphertext,
                    // so one message covers both.
                    _events.send(
                        DataTransferUiEvent.ShowSnackbar(
                            R.string.import_error_passphrase_or_corrupt,
                        ),
                    )
                    clearImportState()
                } catch (_: ImportTooLargeException) {
                    _events.send(
                        DataTransferUiEvent.ShowSnackbar(
                            R.string.import_error_too_large,
                        ),
                    )
                    clearImportState()
                } catch (_: ImportCorruptException) {
                    _events.send(
                        DataTransferUiEvent.ShowSnackbar(
                            R.string.import_error_corrupt,
                        ),
                    )
                    clearImportState()
                } catch (_: SerializationException) {
                    _events.send(
                        DataTransferUiEvent.ShowSnackbar(
                            R.string.import_error_corrupt,
                        ),
                    )
                    clearImportState()
                } catch (_: BamFormatException) {
                    // A malformed backup format is reported like a corrupt file.
                    _events.send(
                        DataTransferUiEvent.ShowSnackbar(
                            R.string.import_error_corrupt,
                        ),
                    )
                    clearImportState()
                } catch (e: EOFException) {
                    // Stream truncated mid-decrypt: reported as a corrupt file.
                    Log.w("DataTransferVM", "import decrypt truncated stream", e)
                    // This catch must stay ahead of the IOException one, since EOFException is an
                    // IOException. A truncated file would otherwise show the IO message rather
                    // than the corrupt one.
                    _events.send(
                        DataTransferUiEvent.ShowSnackbar(
                            R.string.import_error_corrupt,
                        ),
                    )
                    clearImportState()
                } catch (e: java.io.IOException) {
                    // Other low-level IO failures.
                    Log.w("DataTransferVM", "import decrypt IO failure", e)
                    _events.send(
                        DataTransferUiEvent.ShowSnackbar(
                            R.string.import_error_io,
                        ),
                    )
                    clearImportState()
                } catch (t: Throwable) {
                    // This also catches the error() calls above, so an unexpected result type or a
                    // missing preview is reported as a corrupt file.
                    Log.e("DataTransferVM", "import decrypt unexpected failure", t)
                    _events.send(
                        DataTransferUiEvent.ShowSnackbar(
                            R.string.import_error_corrupt,
                        ),
                    )
                    clearImportState()
                } finally {
                    // Always wipe the passphrase and clear isImporting, including on cancellation,
                    // so the UI is not left disabled.
                    passphrase.fill('\u0000')
                    _uiState.update { it.copy(isImporting = false) }
                }
            }
    }

    /**
     * Continues from the import preview by asking the parent to pick an import
     * mode. If the preview is gone, the session is reported as lost.
     */
    fun onImportPreviewContinue() {
        val preview = _uiState.value.importPreview
        if (preview == null) {
            // send suspends, hence the launch; the early return keeps the mode sheet from opening
            // without a preview.
            viewModelScope.launch {
                _events.send(
                    DataTransferUiEvent.ShowSnackbar(
                        R.string.import_error_session_lost
                    )
                )
            }
            return
        }
        viewModelScope.launch {
            _events.send(DataTransferUiEvent.ShowImportModeSheet(preview))
        }
    }

    /**
     * The parent has chosen a merge vs replace strategy. Merge runs immediately;
     * replace first requires a second explicit confirmation.
     */
    fun onImportModeChosen(mode: ImportMode) {
        val preview = _uiState.value.importPreview
        if (preview == null) {
            viewModelScope.launch {
                _events.send(
                    DataTransferUiEvent.ShowSnackbar(
                        R.string.import_error_session_lost
                    )
                )
            }
            return
        }
        when (mode) {
            // Replace leaves isImporting unchanged; the flag is set only once the confirmation
            // arrives in onImportReplaceConfirmed.
            ImportMode.REPLACE -> {
                // Replace requires a second explicit confirmation.
                viewModelScope.launch {
                    _events.send(DataTransferUiEvent.ShowImportReplaceConfirm(preview))
                }
            }
            ImportMode.MERGE -> {
                // The flag is set synchronously, before the job starts, so the UI shows progress
                // as soon as merge is chosen.
                _uiState.update { it.copy(isImporting = true) }
                importJob = viewModelScope.launch {
                    applyImport(ImportMode.MERGE)
                }
            }
        }
    }

    /**
     * The parent confirmed a replace. Starts the import in replace mode.
     */
    fun onImportReplaceConfirmed() {
        _uiState.update { it.copy(isImporting = true) }
        importJob = viewModelScope.launch {
            applyImport(ImportMode.REPLACE)
        }
    }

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

    /**
     * Call after the summary dialog is dismissed. Clears the pending import state.
     */
    fun onImportSummaryClosed() {
        resetPendingImport()
        _uiState.update { it.copy(isImporting = false, importPreview = null) }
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
        _uiState.update { it.copy(isImporting = false, importPreview = null) }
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
        _uiState.update { it.copy(importPreview = null) }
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
