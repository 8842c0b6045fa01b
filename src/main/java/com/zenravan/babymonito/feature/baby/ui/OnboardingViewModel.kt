/*
 * Runs the onboarding form that creates a baby record. Each field setter rebuilds the immutable
 * OnboardingUiState through validate(), which recomputes the per-field errors and the isFormValid
 * gate against a birthdate window fixed when the view model is built. onSubmit makes all errors
 * visible and locks the form with isSubmitting. It then inserts the baby, schedules reminders, and
 * sends a one-shot navigation event over a buffered channel. If a step throws after the insert,
 * the new row is archived and the failure is shown both as a persistent state error and as a
 * snackbar event.
 */
package com.zenravan.babymonito.feature.baby.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.feature.notification.CareReminderScheduler
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class OnboardingViewModel(
    private val babyRepository: BabyRepository,
    private val careReminderScheduler: CareReminderScheduler,
    private val clock: Clock = Clock.systemDefaultZone(),
) : ViewModel() {

    // Reference dates for Material3 DatePickerState range — UTC midnight epoch ms.
    private val pickerMaxUtcMs: Long =
        LocalDate.now(clock).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()
    /**
     * With MAX_AGE_DAYS = 730, this is midnight UTC of the date 730 days before today's date.
     */
    private val pickerMinUtcMs: Long =
        LocalDate.now(clock).minusDays(MAX_AGE_DAYS).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli()

    private val _uiState = MutableStateFlow(
        OnboardingUiState(
            pickerMinUtcMs = pickerMinUtcMs,
            pickerMaxUtcMs = pickerMaxUtcMs,
        ),
    )
    val uiState: StateFlow<OnboardingUiState> = _uiState.asStateFlow()

    /**
     * With a buffered channel, send suspends only when the buffer is full. receiveAsFlow hands
     * each event to a single collector, so navigation and snackbars are not replayed.
     */
    private val _events = Channel<OnboardingUiEvent>(capacity = Channel.BUFFERED)
    val events: Flow<OnboardingUiEvent> = _events.receiveAsFlow()

    fun onNameChange(value: String) {
        // Blocks edits while a submit is running, so the snapshot taken in onSubmit stays the
        // persisted data.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(babyName = value, nameTouched = true).validate() }
    }

    fun onBirthdateChange(utcMidnightMs: Long?) {
        // A null value clears the birthdate, and validate then reports no birthdate error; the
        // required-date error comes only from onSubmit.
        if (_uiState.value.isSubmitting) return
        // Touched state is not marked here.
        _uiState.update { it.copy(birthdateMs = utcMidnightMs).validate() }
    }

    fun onSexChange(value: BabySex) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(sex = value, sexTouched = true).validate() }
    }

    fun onSubmit() {
        if (_uiState.value.isSubmitting) return
        // Returns before name and sex are force-touched, so on this press only the birthdate error
        // appears.
        if (_uiState.value.birthdateMs == null) {
            _uiState.update {
                it.copy(birthdateError = R.string.onboarding_birthdate_error_required)
            }
            return
        }
        // Force-touch name and sex so their errors show even if the user
        // never interacted with them, before the form-valid gate.
        _uiState.update {
            it.copy(nameTouched = true, sexTouched = true).validate()
        }
        if (!_uiState.value.isFormValid) return
        // isSubmitting is set synchronously before launch, so a second tap before the coroutine
        // runs is rejected by the guard above.
        _uiState.update { it.copy(isSubmitting = true, errorMessage = null) }
        viewModelScope.launch {
            try {
                // Snapshot the form state before the first suspension.
                val current = _uiState.value
                val trimmedName = current.babyName.trim()
                // The value is non-null here because isFormValid required a birthdate and edits
                // are blocked while isSubmitting is true.
                val lockedBirthdateMs = current.birthdateMs!!
                var insertedBabyId: Long? = null
                try {
                    val rowId = babyRepository.insert(
                        BabyEntity(
                            name = trimmedName,
                            birthdateMs = lockedBirthdateMs,
                            sex = current.sex,
                        ),
                    )
                    // A non-positive row id is treated as a failure. The thrown error reaches the
                    // outer catch with insertedBabyId still null, so nothing is archived.
                    if (rowId <= 0L) error("insert returned no rowId: $rowId")
                    insertedBabyId = rowId

                    // A scheduling failure does not roll back the insert;
                    // reminders are scheduled again on the next resume.
                    try {
                        careReminderScheduler.scheduleAll()
                    } catch (e: Exception) {
                        // Rethrows cancellation so that the coroutine's cancellation propagates
                        // instead of being logged as a scheduling failure.
                        if (e is CancellationException) throw e
                        Log.w(TAG, "careReminderScheduler.scheduleAll() failed — will retry on next resume", e)
                    }

                    _events.send(OnboardingUiEvent.NavigateToHome)
                } catch (e: Exception) {
                    // Cancellation is not a failed submit: the inserted baby stays.
                    if (e is CancellationException) throw e
                    Log.w(TAG, "submit failed", e)
                    // Runs only when the insert produced an id and a later step threw. A failed
                    // archive is logged, not rethrown, so the error state below is still set.
                    insertedBabyId?.let { id ->
                        runCatching { babyRepository.archive(id) }.onFailure { rollbackError ->
                            Log.e(TAG, "rollback failed for baby $id — orphan baby in DB", rollbackError)
                        }
                    }
                    // Persistent error in the state plus a one-shot snackbar event.
                    _uiState.update { it.copy(errorMessage = R.string.onboarding_error_generic) }
                    _events.send(
                        OnboardingUiEvent.ShowSnackbar(R.string.onboarding_error_generic),
                    )
                }
            } finally {
                // Reset isSubmitting on every exit path, including cancellation.
                _uiState.update { it.copy(isSubmitting = false) }
            }
        }
    }

    /**
     * Name and sex errors appear only after their field is touched, while a set birthdate is
     * always checked. isFormValid ignores the touched flags. Example: "  Ana  " trims to length 3
     * and is valid; a 31-character trimmed name yields the too-long error.
     */
    private fun OnboardingUiState.validate(): OnboardingUiState {
        val trimmed = babyName.trim()

        val nameErr = if (nameTouched) {
            when {
                trimmed.isEmpty() -> R.string.onboarding_baby_name_error_empty
                trimmed.length > MAX_NAME_LENGTH -> R.string.onboarding_baby_name_error_too_long
                else -> null
            }
        } else null

        val birthdateErr: Int? = birthdateMs?.let { ms ->
            when {
                ms > pickerMaxUtcMs -> R.string.onboarding_birthdate_error_future
                ms < pickerMinUtcMs -> R.string.onboarding_birthdate_error_too_old
                else -> null
            }
        }

        val sexErr = if (sexTouched && sex == null) R.string.onboarding_sex_error_required else null

        // Both range ends are inclusive, so a birthdate equal to today's UTC midnight
        // (pickerMaxUtcMs) passes.
        val formValid = trimmed.isNotEmpty()
                && trimmed.length <= MAX_NAME_LENGTH
                && birthdateMs != null
                && birthdateMs in pickerMinUtcMs..pickerMaxUtcMs
                && sex != null

        return copy(
            nameError = nameErr,
            birthdateError = birthdateErr,
            sexError = sexErr,
            isFormValid = formValid,
        )
    }

    companion object {
        private const val TAG = "OnboardingViewModel"
        private const val MAX_NAME_LENGTH = 30
        private const val MAX_AGE_DAYS = 730L  // 2 years rolling window.

        /**
         * Ignores modelClass and always builds an OnboardingViewModel from the application
         * container, with the default system clock.
         */
        fun factory(application: BabyMonitoApplication): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    OnboardingViewModel(
                        babyRepository = application.container.babyRepository,
                        careReminderScheduler = application.container.careReminderScheduler,
                    ) as T
            }
    }

}
