package com.zenravan.babymonito.feature.datatransfer.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.datatransfer.data.ImportMode
import com.zenravan.babymonito.feature.datatransfer.data.ImportPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DataTransferViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(DataTransferUiState())
    /**
     * Events go through a buffered channel so each one is consumed once, and any sent while
     * nothing is collecting wait in the buffer instead of being dropped.
     */
    private val _events = Channel<DataTransferUiEvent>(Channel.BUFFERED)

    private var importJob: Job? = null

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

}
