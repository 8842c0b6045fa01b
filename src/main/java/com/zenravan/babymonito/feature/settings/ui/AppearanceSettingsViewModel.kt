/*
 * Keeps the appearance screen's theme selection in sync with stored preferences. The init block
 * copies every themeMode emission from the repository into uiState, onThemeModeChange shows a new
 * choice at once and then saves it, and a failed save restores the earlier mode and sends a
 * snackbar event. Screens read uiState and collect events; factory builds the instance from the
 * application container.
 */
package com.zenravan.babymonito.feature.settings.ui

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.UserPreferencesRepository
import com.zenravan.babymonito.ui.theme.ThemeMode

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

class AppearanceSettingsViewModel(
    private val userPreferencesRepository: UserPreferencesRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(SettingsAppearanceUiState())
    val uiState: StateFlow<SettingsAppearanceUiState> = _uiState.asStateFlow()

    /**
     * A buffered channel holds events sent while nothing is collecting, and receiveAsFlow hands
     * each event to just one collector, so a snackbar shows once.
     */
    private val _events = Channel<SettingsUiEvent>(Channel.BUFFERED)
    val events: Flow<SettingsUiEvent> = _events.receiveAsFlow()

    init {
        viewModelScope.launch {
            // Runs until viewModelScope is cancelled; a later emission also overwrites any
            // optimistic value set below.
            userPreferencesRepository.themeMode.collect { mode ->
                _uiState.update { it.copy(currentThemeMode = mode) }
            }
        }
    }

    fun onThemeModeChange(mode: ThemeMode) {
        // Read before the optimistic update so the rollback has it: with DARK shown, picking LIGHT
        // and a throwing save puts DARK back.
        val previous = _uiState.value.currentThemeMode
        // Optimistic: flip the selection immediately so the UI feels instant.
        _uiState.update { it.copy(currentThemeMode = mode) }
        viewModelScope.launch {
            try {
                userPreferencesRepository.setThemeMode(mode)
            } catch (e: Exception) {
                // Cancellation is rethrown so clearing the ViewModel ends the coroutine instead of
                // being treated as a failed save.
                if (e is CancellationException) throw e
                Log.w(TAG, "setThemeMode failed", e)
                // Roll back the optimistic update so the UI doesn't lie about
                // the persisted choice.
                _uiState.update { it.copy(currentThemeMode = previous) }
                _events.send(SettingsUiEvent.ShowSnackbar(R.string.settings_theme_error))
            }
        }
    }

    companion object {
        /**
         * Builds a ViewModelProvider.Factory that wires in the
         * UserPreferencesRepository from the application container.
         */
        fun factory(application: BabyMonitoApplication): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    AppearanceSettingsViewModel(
                        userPreferencesRepository = application.container.userPreferencesRepository
                    )
                }
            }

        private const val TAG = "AppearanceSettingsVM"
    }
}
