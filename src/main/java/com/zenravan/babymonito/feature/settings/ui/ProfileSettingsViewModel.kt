/*
 * Keeps the Settings profile form for the active baby. At startup it loads the first active baby
 * and the weight-outlier preference, then keeps following that preference. Name and birthdate
 * edits stay in UI state and are checked by validate on every change; onSubmit writes them to the
 * repository. Sex and toggle changes are saved at once in their own coroutines, and failures are
 * reported through a buffered one-shot event channel. The isSubmitting and isUpdatingSex flags
 * stop overlapping writes.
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
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.baby.data.BabySex
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the editable profile state for the Settings tab and persists updates directly to the
 * active baby profile.
 */
class ProfileSettingsViewModel(
    private val babyRepository: BabyRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val clock: Clock = Clock.systemDefaultZone(),
) : ViewModel() {
    /**
     * Today's date in the clock's zone, expressed as UTC-midnight epoch millis to match the
     * picker's values. It is computed once, so a view model that outlives midnight keeps the old
     * bound.
     */
    private val pickerMaxUtcMs: Long =
        LocalDate.now(clock).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    /**
     * The earliest allowed birthdate is 730 days before today, in the same UTC-midnight encoding,
     * so dates exactly on either bound pass validation.
     */
    private val pickerMinUtcMs: Long =
        LocalDate.now(clock).minusDays(MAX_AGE_DAYS).atStartOfDay(ZoneOffset.UTC).toInstant()
            .toEpochMilli()

    private val _uiState =
        MutableStateFlow(
            SettingsProfileUiState(
                pickerMinUtcMs = pickerMinUtcMs,
                pickerMaxUtcMs = pickerMaxUtcMs,
            ),
        )
    val uiState: StateFlow<SettingsProfileUiState> = _uiState.asStateFlow()

    /**
     * A buffered channel lets send return without suspending while no collector is attached, and
     * receiveAsFlow hands each event to a single collector only.
     */
    private val _events = Channel<SettingsUiEvent>(Channel.BUFFERED)
    val events: Flow<SettingsUiEvent> = _events.receiveAsFlow()

    /**
     * Written from coroutines and read by UI calls, and onSubmit copies from it to build the
     * updated row.
     */
    @Volatile private var activeBaby: BabyEntity? = null

    @Volatile private var isUpdatingSex: Boolean = false

    init {
        viewModelScope.launch {
            // Only the first emission and the first baby are used. With no baby, activeBaby stays
            // null, so onSexChange does nothing and onSubmit shows the error snackbar.
            val baby = babyRepository.getActiveBabies().first().firstOrNull()
            activeBaby = baby
            // Lire l'état initial du toggle avant baby pour le passer en une seule écriture
            // via validate() — évite l'écrasement du toggle si la coroutine weight s'exécute
            // entre les deux updates.
            val weightOutlierEnabled = userPreferencesRepository.weightOutlierIndicatorEnabled.first()
            _uiState.update { state ->
                validate(
                    state.copy(
                        babyName = baby?.name.orEmpty(),
                        birthdateMs = baby?.birthdateMs,
                        sex = baby?.sex,
                        isLoading = false,
                        weightOutlierIndicatorEnabled = weightOutlierEnabled,
                    ),
                )
            }
        }
        viewModelScope.launch {
            userPreferencesRepository.weightOutlierIndicatorEnabled.collect { enabled ->
                _uiState.update { it.copy(weightOutlierIndicatorEnabled = enabled) }
            }
        }
    }

    fun onNameChange(value: String) {
        // Edits are ignored while a save is running, so the form cannot drift from the values
        // being written.
        if (_uiState.value.isSubmitting) return
        _uiState.update { validate(it.copy(babyName = value, nameTouched = true)) }
    }

    fun onBirthdateChange(utcMidnightMs: Long?) {
        if (_uiState.value.isSubmitting) return
        // This does not set nameTouched, so a missing birthdate only shows an error after the name
        // is edited or submit is pressed.
        _uiState.update { validate(it.copy(birthdateMs = utcMidnightMs)) }
    }

    /** A null value clears the stored sex (the "Clear" button). */
    fun onSexChange(value: BabySex?) {
        // Only one sex write runs at a time; a second tap during a write is dropped, not queued.
        if (isUpdatingSex) return
        val baby = activeBaby ?: return
        isUpdatingSex = true
        viewModelScope.launch {
            try {
                babyRepository.updateSex(baby.id, value)
                // The stored row is re-read so a later submit copies fresh data. If the row is not
                // found, it falls back to a local copy.
                activeBaby =
                    babyRepository.getActiveBabies()
                        .first()
                        .firstOrNull { it.id == baby.id }
                        ?: baby.copy(sex = value)
                // The UI sex changes only after the write succeeds, so on failure the previous
                // value stays shown.
                _uiState.update { it.copy(sex = value) }
            } catch (e: Exception) {
                // Cancellation is rethrown so that clearing the scope is not logged or reported as
                // a failed update.
                if (e is CancellationException) throw e
                Log.w(TAG, "updateSex failed", e)
                _events.send(SettingsUiEvent.ShowSnackbar(R.string.settings_update_error))
            } finally {
                isUpdatingSex = false
            }
        }
    }

    /**
     * UI state is not touched here; the toggle follows the preference flow collected in init, so a
     * failed write leaves it as it was.
     */
    fun onWeightOutlierIndicatorToggle(enabled: Boolean) {
        viewModelScope.launch {
            try {
                userPreferencesRepository.setWeightOutlierIndicatorEnabled(enabled)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "setWeightOutlierIndicatorEnabled failed", e)
                _events.send(SettingsUiEvent.ShowSnackbar(R.string.settings_weight_outlier_error))
            }
        }
    }

    fun onSubmit() {
        // Submit waits for any sex write, because updatedBaby is copied from activeBaby, which
        // that write replaces.
        if (_uiState.value.isSubmitting || isUpdatingSex) return
        // Marking the name touched makes empty or missing fields show their errors on submit.
        _uiState.update { validate(it.copy(nameTouched = true)) }
        if (!_uiState.value.isFormValid) return
        val baby = activeBaby
        if (baby == null) {
            viewModelScope.launch {
                _events.send(SettingsUiEvent.ShowSnackbar(R.string.settings_update_error))
            }
            return
        }

        val trimmedName = _uiState.value.babyName.trim()
        val birthdateMs = _uiState.value.birthdateMs ?: return
        // Only the name and birthdate change; every other field, including sex, comes from
        // activeBaby.
        val updatedBaby = baby.copy(name = trimmedName, birthdateMs = birthdateMs)

        _uiState.update { it.copy(isSubmitting = true) }
        viewModelScope.launch {
            try {
                babyRepository.update(updatedBaby)
                activeBaby = updatedBaby
                _events.send(SettingsUiEvent.ShowSnackbar(R.string.settings_update_success))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "update baby failed", e)
                _events.send(SettingsUiEvent.ShowSnackbar(R.string.settings_update_error))
            } finally {
                // The flag is cleared on both success and failure, which re-enables editing.
                _uiState.update { it.copy(isSubmitting = false) }
            }
        }
    }

    /**
     * Error messages stay hidden until the name is touched, but isFormValid is computed
     * regardless. For example, a name of "  " trims to empty and gives the empty error, while a
     * 31-character name gives the too-long error. A birthdate of tomorrow's UTC midnight is above
     * pickerMaxUtcMs and gives the future error.
     */
    private fun validate(state: SettingsProfileUiState): SettingsProfileUiState {
        val trimmedName = state.babyName.trim()
        val nameError =
            when {
                !state.nameTouched -> null
                trimmedName.isEmpty() -> R.string.onboarding_baby_name_error_empty
                trimmedName.length > MAX_NAME_LENGTH -> R.string.onboarding_baby_name_error_too_long
                else -> null
            }
        val selectedBirthdate = state.birthdateMs
        val birthdateError =
            when {
                selectedBirthdate == null -> {
                    if (state.nameTouched) R.string.onboarding_birthdate_error_required else null
                }
                selectedBirthdate > pickerMaxUtcMs -> R.string.onboarding_birthdate_error_future
                selectedBirthdate < pickerMinUtcMs -> R.string.onboarding_birthdate_error_too_old
                else -> null
            }
        return state.copy(
            nameError = nameError,
            birthdateError = birthdateError,
            isFormValid =
                trimmedName.isNotEmpty() &&
                    trimmedName.length <= MAX_NAME_LENGTH &&
                    selectedBirthdate != null &&
                    selectedBirthdate in pickerMinUtcMs..pickerMaxUtcMs,
        )
    }

    companion object {
        private const val TAG = "ProfileSettingsVM"
        /**
         * This limit applies to the trimmed name.
         */
        private const val MAX_NAME_LENGTH = 30
        private const val MAX_AGE_DAYS = 730L

        fun factory(application: BabyMonitoApplication): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    ProfileSettingsViewModel(
                        babyRepository = application.container.babyRepository,
                        userPreferencesRepository = application.container.userPreferencesRepository,
                        clock = Clock.systemDefaultZone(),
                    )
                }
            }
    }
}
