package com.zenravan.babymonito.feature.datatransfer.ui

import android.content.ContentResolver
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.datatransfer.data.BamFormatException
import com.zenravan.babymonito.feature.datatransfer.data.DataTransferRepository
import com.zenravan.babymonito.feature.datatransfer.data.ImportCorruptException
import com.zenravan.babymonito.feature.datatransfer.data.ImportMode
import com.zenravan.babymonito.feature.datatransfer.data.ImportResult
import com.zenravan.babymonito.feature.datatransfer.data.ImportTooLargeException
import java.io.EOFException
import java.io.IOException
import java.util.concurrent.CancellationException
import javax.crypto.AEADBadTagException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.SerializationException

class DataTransferViewModel(
    private val dataTransferRepository: DataTransferRepository,
    private val contentResolver: ContentResolver,
) : ViewModel() {
    private val _uiState = MutableStateFlow(DataTransferUiState())
    /**
     * Buffered, so sending a one-shot event does not wait for the UI to be collecting at that
     * moment.
     */
    private val _events = Channel<DataTransferUiEvent>(Channel.BUFFERED)

    /** File picked for import, read by [onImportPassphraseConfirmed]. */
    private var pendingImportUri: Uri? = null
    private var pendingImportDisplayName: String? = null
    private var importJob: Job? = null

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
        _uiState.update { it.copy(isBusy = true) }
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
                            val preview = result.preview ?: error("expected Preview, got $result")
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
                    // Always wipe the passphrase and clear isBusy, including on cancellation,
                    // so the UI is not left disabled.
                    passphrase.fill('\u0000')
                    _uiState.update { it.copy(isBusy = false) }
                }
            }
    }
}
