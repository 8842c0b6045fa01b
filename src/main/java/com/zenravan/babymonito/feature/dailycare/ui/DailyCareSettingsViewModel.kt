/*
 * Keeps the state of a daily care settings screen and turns user actions into calls on a
 * CareKindRepository. A collector started at creation copies each list of kinds from the
 * repository into uiState. Toggle, add and delete results therefore reach the screen through that
 * stream rather than being patched in by hand. The add dialog's visibility, text and error live in
 * the same state object. Write failures are logged and sent once through events as snackbar
 * messages, while coroutine cancellation is rethrown.
 */
package com.zenravan.babymonito.feature.dailycare.ui

import android.database.sqlite.SQLiteConstraintException
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.dailycare.data.CareKindRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class DailyCareSettingsViewModel(
    private val careKindRepository: CareKindRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DailyCareSettingsUiState())
    val uiState: StateFlow<DailyCareSettingsUiState> = _uiState.asStateFlow()

    /**
     * Buffered so a send from a failing write does not suspend while no screen is collecting;
     * receiveAsFlow hands each event to a single collector.
     */
    private val _events = Channel<DailyCareSettingsUiEvent>(Channel.BUFFERED)
    val events: Flow<DailyCareSettingsUiEvent> = _events.receiveAsFlow()

    init {
        // Runs for the life of the ViewModel; if the stream fails, catch ends it and only clears
        // isLoading, so the last list shown stays and no retry happens.
        viewModelScope.launch {
            careKindRepository.observeAll()
                .catch { e ->
                    Log.w(TAG, "observeAll failed", e)
                    _uiState.update { it.copy(isLoading = false) }
                }
                .collect { kinds ->
                    _uiState.update { it.copy(kinds = kinds, isLoading = false) }
                }
        }
    }

    fun onShowAddDialog() {
        // Opening always starts from an empty label with no error, whatever was typed before.
        _uiState.update { it.copy(addDialogVisible = true, addDialogLabel = "", addDialogError = null) }
    }

    fun onDismissAddDialog() {
        _uiState.update { it.copy(addDialogVisible = false, addDialogLabel = "", addDialogError = null) }
    }

    fun onAddDialogLabelChange(label: String) {
        // Input is hard-capped; anything past the validation limit is kept but flagged as an error.
        val truncated = if (label.length > MAX_LABEL_INPUT) label.substring(0, MAX_LABEL_INPUT) else label
        val error = if (truncated.length > MAX_LABEL_VALIDATION) R.string.daily_care_settings_add_dialog_too_long else null
        _uiState.update { it.copy(addDialogLabel = truncated, addDialogError = error) }
    }

    fun onConfirmAddCustom() {
        // Stops a second tap from starting a duplicate insert while the first is running; the
        // label is read before launching, so later edits do not change what is saved.
        if (_uiState.value.isAdding) return
        val label = _uiState.value.addDialogLabel
        _uiState.update { it.copy(isAdding = true) }
        viewModelScope.launch {
            try {
                careKindRepository.addCustomKind(label.trim())
                // The dialog is closed and reset only on success; on failure it stays open with
                // its text so the user can retry.
                _uiState.update { it.copy(addDialogVisible = false, addDialogLabel = "", addDialogError = null, isAdding = false) }
            } catch (e: Exception) {
                // Cleared before the cancellation rethrow so the confirm action is not left
                // locked.
                _uiState.update { it.copy(isAdding = false) }
                if (e is CancellationException) throw e
                Log.w(TAG, "addCustomKind failed", e)
                _events.send(DailyCareSettingsUiEvent.ShowSnackbar(R.string.daily_care_settings_add_error))
            }
        }
    }

    fun onToggleActive(id: Long, enabled: Boolean) {
        viewModelScope.launch {
            try {
                // No state change here; the new flag reaches the screen through the observeAll
                // stream.
                careKindRepository.setActive(id, enabled)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "onToggleActive setActive failed", e)
                _events.send(DailyCareSettingsUiEvent.ShowSnackbar(R.string.daily_care_settings_toggle_error))
            }
        }
    }

    fun onToggleNotify(id: Long, enabled: Boolean) {
        viewModelScope.launch {
            try {
                careKindRepository.setNotifyEnabled(id, enabled)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "onToggleNotify setNotifyEnabled failed", e)
                _events.send(DailyCareSettingsUiEvent.ShowSnackbar(R.string.daily_care_settings_toggle_error))
            }
        }
    }

    fun onDeleteCustom(id: Long) {
        viewModelScope.launch {
            try {
                val rows = careKindRepository.deleteCustomKind(id)
                // Zero rows is only logged and is not shown to the user.
                if (rows == 0) {
                    Log.w(TAG, "deleteCustomKind id=$id returned 0 (not custom or not found)")
                }
            } catch (e: SQLiteConstraintException) {
                _events.send(DailyCareSettingsUiEvent.ShowSnackbar(R.string.daily_care_settings_delete_constraint_error))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "deleteCustomKind failed", e)
                _events.send(DailyCareSettingsUiEvent.ShowSnackbar(R.string.daily_care_settings_delete_error))
            }
        }
    }

    companion object {
        private const val MAX_LABEL_INPUT = 60
        private const val MAX_LABEL_VALIDATION = 50
        private const val TAG = "DailyCareSettingsVM"

        fun factory(application: BabyMonitoApplication): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    // Builds the ViewModel with the repository held by the application's
                    // container.
                    DailyCareSettingsViewModel(application.container.careKindRepository)
                }
            }
    }
}
