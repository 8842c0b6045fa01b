package com.zenravan.babymonito.feature.feeding.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.util.DateTimeUtils
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingFormType
import com.zenravan.babymonito.feature.feeding.data.FeedingRepository
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein

import java.time.Clock
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.CancellationException

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * State holder + business-logic owner for feeding forms.
 *
 * [activeBaby] starts null and is filled by the init query.
 * Saving with a null [activeBaby] emits an error Snackbar.
 */
class FeedingFormViewModel(
    private val formType: FeedingFormType,
    // BabyRepository for active baby detection.
    private val babyRepository: BabyRepository,
    private val feedingRepository: FeedingRepository,
    // Source of the current time for the initial timestamp and validation.
    private val clock: Clock = Clock.systemDefaultZone(),
) : ViewModel() {

    private val _uiState = MutableStateFlow(FeedingFormUiState(formType = formType))
    val uiState: StateFlow<FeedingFormUiState> = _uiState.asStateFlow()

    /**
     * BUFFERED keeps events sent before the UI starts collecting. With receiveAsFlow, each event
     * reaches only one collector.
     */
    private val _events = Channel<FeedingFormUiEvent>(Channel.BUFFERED)
    val events: Flow<FeedingFormUiEvent> = _events.receiveAsFlow()

    // Cached active baby — set once by the init query.
    private var activeBaby: BabyEntity? = null

    init {
        // Captured before the query runs, so the initial timestamp is the creation time of the
        // ViewModel, not the time the query finished.
        val now = clock.instant().toEpochMilli()
        viewModelScope.launch {
            // first() takes one snapshot. Later changes to the active babies are not followed. An
            // empty list leaves activeBaby null.
            val baby = babyRepository.getActiveBabies().first().firstOrNull()
            activeBaby = baby
            // Non-MANUAL forms skip the latest-feeding query, so suggestedFirstSein keeps its
            // default.
            if (formType != FeedingFormType.MANUAL) {
                _uiState.update {
                    it.copy(isLoading = false, timestampMs = now, birthdateMs = baby?.birthdateMs)
                }
                return@launch
            }
            // Query latest feeding to suggest the starting sein.
            // Rule: no previous feeding → null, else → opposite of the latest seinDebut.
            val prefilledSeinDebut = if (baby != null) {
                val latest = feedingRepository.getLatestForBaby(baby.id)
                // A BOTTLE entry is saved with a null seinDebut. If the latest feeding is a
                // bottle, there is no suggestion.
                when (latest?.seinDebut) {
                    Sein.GAUCHE -> Sein.DROITE
                    Sein.DROITE -> Sein.GAUCHE
                    null -> null // no previous feeding or latest has no sein
                }
            } else null
            _uiState.update {
                it.copy(
                    isLoading = false,
                    suggestedFirstSein = prefilledSeinDebut,
                    timestampMs = now,
                    birthdateMs = baby?.birthdateMs,
                )
            }
        }
    }

    // --- Intents ---

    fun onSeinSelected(sein: Sein) {
        _uiState.update { it.copy(activeSein = sein) }
    }

    fun onDureeChanged(value: String) {
        _uiState.update { it.copy(dureeMinutes = value, dureeError = null) }
    }

    // --- MANUAL intents ---

    /**
     * Toggle a sein checkbox.
     *
     * Behavior:
     * - Clears the per-sein duration errors, the manual error and [suggestedFirstSein].
     * - Duration values are left untouched.
     * - When both sides become unchecked: resets [seinDebut] to null.
     * - When only one side is checked: [seinDebut] is that side.
     * - When both sides are checked: the existing [seinDebut] is preserved if its side is
     *   still checked, otherwise it becomes the toggled side.
     */
    fun onSeinChecked(sein: Sein, checked: Boolean) {
        _uiState.update { state ->
            val newGauche = if (sein == Sein.GAUCHE) checked else state.seinGaucheChecked
            val newDroite = if (sein == Sein.DROITE) checked else state.seinDroiteChecked

            // When both sides become unchecked: clear seinDebut.
            // Otherwise: pick a valid seinDebut from current state.
            val newSeinDebut = when {
                !newGauche && !newDroite -> null                              // both off → clear
                newGauche && !newDroite -> Sein.GAUCHE                       // gauche only
                !newGauche && newDroite -> Sein.DROITE                       // droite only
                state.seinDebut == Sein.GAUCHE && newGauche -> Sein.GAUCHE   // both on, preserve GAUCHE
                state.seinDebut == Sein.DROITE && newDroite -> Sein.DROITE   // both on, preserve DROITE
                else -> sein                                                  // both on, derive from toggled side
            }

            // Any toggle drops suggestedFirstSein, so the initial suggestion only applies
            // before the first change.
            state.copy(
                seinGaucheChecked = newGauche,
                seinDroiteChecked = newDroite,
                seinDebut = newSeinDebut,
                dureeGaucheError = null,
                dureeDroiteError = null,
                seinSelectionError = null,
                suggestedFirstSein = null,
            )
        }
    }

    /**
     * Update the gauche duration value and clear its error.
     */
    fun onDureeGaucheChanged(value: String) {
        _uiState.update { it.copy(dureeGaucheMinutes = value, dureeGaucheError = null) }
    }

    /**
     * Update the droite duration value and clear its error.
     */
    fun onDureeDroiteChanged(value: String) {
        _uiState.update { it.copy(dureeDroiteMinutes = value, dureeDroiteError = null) }
    }

    // --- BOTTLE intents ---

    /**
     * Update the volume field for BOTTLE feedings and clear its error.
     */
    fun onVolumeMlChanged(value: String) {
        _uiState.update { it.copy(volumeMl = value, volumeError = null) }
    }

    // --- Timestamp intents ---

    /**
     * Update the date portion of [uiState.timestampMs], keeping the existing time.
     *
     * [newDateMidnightUtcMs] is a UTC-midnight Long. We convert it to a date in UTC,
     * then combine with the current time-of-day in local zone to reconstruct
     * the full epoch ms.
     */
    fun onDateSelected(newDateMidnightUtcMs: Long) {
        val localZone = ZoneId.systemDefault()
        // The stored timestamp is read in the local zone, while the picked date below is read in
        // UTC. In a zone at UTC-5, the picker's UTC midnight is 19:00 of the previous local day,
        // so reading it locally would move the date back one day.
        val currentDateTime = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(_uiState.value.timestampMs),
            localZone,
        )
        // Convert the UTC-midnight Long back to a LocalDate.
        val pickedDate = Instant.ofEpochMilli(newDateMidnightUtcMs)
            .atZone(ZoneId.of("UTC"))
            .toLocalDate()
        // Keeps the hour and minute already on the form, so picking a date never resets the time
        // the user chose.
        val currentTime = currentDateTime.toLocalTime()
        val newTimestampMs = DateTimeUtils.combineDateAndTime(pickedDate, currentTime, localZone)
        _uiState.update { it.copy(timestampMs = newTimestampMs, timestampError = null) }
    }

    /**
     * Update the time portion of [uiState.timestampMs], keeping the existing date.
     * Seconds and nanos are reset to zero.
     */
    fun onTimeSelected(hour: Int, minute: Int) {
        val localZone = ZoneId.systemDefault()
        val currentDateTime = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(_uiState.value.timestampMs),
            localZone,
        )
        val currentDate = currentDateTime.toLocalDate()
        // Seconds and nanos are zeroed so the timestamp matches what a minute-level picker shows.
        val newTime = currentDateTime.toLocalTime()
            .withHour(hour)
            .withMinute(minute)
            .withSecond(0)
            .withNano(0)
        val newTimestampMs = DateTimeUtils.combineDateAndTime(currentDate, newTime, localZone)
        _uiState.update { it.copy(timestampMs = newTimestampMs, timestampError = null) }
    }

    // Returns an error string resource, or null when the timestamp is valid.
    private fun validateTimestamp(ts: Long, birthdateMs: Long?): Int? {
        // Checked against the clock at save time, not at form creation. A timestamp equal to now,
        // or equal to the birthdate, passes.
        if (ts > clock.instant().toEpochMilli()) {
            return R.string.diaper_form_error_future_timestamp
        }
        if (birthdateMs != null && ts < birthdateMs) {
            return R.string.diaper_form_error_before_birthdate
        }
        return null
    }

    // --- Save ---

    fun onSave() {
        // Double-submit guard.
        if (_uiState.value.isSaving) return
        // One snapshot is used for the whole save. Edits made after this call do not change the
        // saved entity.
        val state = _uiState.value
        val baby = activeBaby

        // Timestamp validation: no future timestamps, none before the birthdate.
        val timestampError = validateTimestamp(state.timestampMs, state.birthdateMs)
        // The timestamp error returns early, so field errors for the form type are only shown once
        // the timestamp is valid.
        if (timestampError != null) {
            _uiState.update { it.copy(timestampError = timestampError) }
            return
        }

        when (formType) {
            FeedingFormType.MANUAL -> {
                // Validate at least one sein is checked.
                if (!state.seinGaucheChecked && !state.seinDroiteChecked) {
                    _uiState.update {
                        it.copy(seinSelectionError = R.string.feeding_manual_error_no_sein_selected)
                    }
                    return
                }

                // Parse durations — blank or invalid string → 0.
                val gaucheMin = if (state.seinGaucheChecked) {
                    // A negative entry such as "-5" parses to -5 and is rejected by the <= 0 check
                    // below.
                    state.dureeGaucheMinutes.toLongOrNull() ?: 0L
                } else 0L
                val droiteMin = if (state.seinDroiteChecked) {
                    state.dureeDroiteMinutes.toLongOrNull() ?: 0L
                } else 0L

                // Per-sein invariant: each checked side needs a duration > 0.
                var hasPerSeinError = false
                if (state.seinGaucheChecked && gaucheMin <= 0L) {
                    _uiState.update {
                        it.copy(dureeGaucheError = R.string.feeding_form_error_duration_required)
                    }
                    hasPerSeinError = true
                }
                if (state.seinDroiteChecked && droiteMin <= 0L) {
                    _uiState.update {
                        it.copy(dureeDroiteError = R.string.feeding_form_error_duration_required)
                    }
                    hasPerSeinError = true
                }
                if (hasPerSeinError) return

                // seinDebut must be set when at least one sein is checked — invariant.
                val seinDebut = state.seinDebut
                    ?: error("seinDebut null but at least one sein checked \u2014 invariant violation")

                // The baby check comes after field validation, so input errors are shown even
                // without a baby. send suspends, hence the launch. isSaving stays false.
                if (baby == null) {
                    viewModelScope.launch {
                        _events.send(FeedingFormUiEvent.ShowSnackbar(R.string.feeding_save_error))
                    }
                    return
                }

                // Minutes to ms: 12 min gives 720_000 ms. dureeTotaleMs is the sum of the two
                // sides.
                val gaucheDurationMs = gaucheMin * 60_000L
                val droiteDurationMs = droiteMin * 60_000L

                // Set before launching, so a second onSave call arrives after this and returns at
                // the isSaving guard.
                _uiState.update { it.copy(isSaving = true) }
                viewModelScope.launch {
                    try {
                        val entity = FeedingEntity(
                            babyId = baby.id,
                            timestampDebut = state.timestampMs,
                            type = FeedingType.MANUAL,
                            seinDebut = seinDebut,
                            dureeGaucheMs = gaucheDurationMs,
                            dureeDroiteMs = droiteDurationMs,
                            dureeTotaleMs = gaucheDurationMs + droiteDurationMs,
                            volumeMl = null,
                        )
                        feedingRepository.insert(entity)
                        // isSaving is left true on success, so the form stays locked while the
                        // screen closes.
                        _events.send(FeedingFormUiEvent.NavigateBack)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        _uiState.update { it.copy(isSaving = false) }
                        _events.send(FeedingFormUiEvent.ShowSnackbar(R.string.feeding_save_error))
                    }
                }
            }

            FeedingFormType.BOTTLE -> {
                // Blank, non-numeric or out-of-range Int input gives 0 and is reported as a
                // missing volume.
                val parsedVolume = state.volumeMl.toIntOrNull() ?: 0
                if (parsedVolume <= 0) {
                    _uiState.update {
                        it.copy(volumeError = R.string.feeding_form_error_volume_required)
                    }
                    return
                }

                if (baby == null) {
                    viewModelScope.launch {
                        _events.send(FeedingFormUiEvent.ShowSnackbar(R.string.feeding_save_error))
                    }
                    return
                }
                _uiState.update { it.copy(isSaving = true) }
                viewModelScope.launch {
                    try {
                        val entity = FeedingEntity(
                            babyId = baby.id,
                            timestampDebut = state.timestampMs,
                            type = FeedingType.BOTTLE,
                            seinDebut = null,
                            dureeGaucheMs = 0L,
                            dureeDroiteMs = 0L,
                            dureeTotaleMs = 0L,
                            volumeMl = parsedVolume,
                        )
                        feedingRepository.insert(entity)
                        _events.send(FeedingFormUiEvent.NavigateBack)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        _uiState.update { it.copy(isSaving = false) }
                        _events.send(FeedingFormUiEvent.ShowSnackbar(R.string.feeding_save_error))
                    }
                }
            }
        }
    }

    // --- Navigate back intent ---

    fun onNavigateBackRequested() {
        viewModelScope.launch {
            _events.send(FeedingFormUiEvent.NavigateBack)
        }
    }

    companion object {
        /**
         * Factory for injecting application-scoped dependencies.
         */
        fun factory(
            application: BabyMonitoApplication,
            formType: FeedingFormType,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The factory ignores modelClass and always builds a FeedingFormViewModel, so the cast
            // only holds when it is requested for that class.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return FeedingFormViewModel(
                    formType = formType,
                    babyRepository = application.container.babyRepository,
                    feedingRepository = application.container.feedingRepository,
                    clock = java.time.Clock.systemDefaultZone(),
                ) as T
            }
        }
    }
}
