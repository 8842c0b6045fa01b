/*
 * Drives the weight screen by merging three streams (the first active baby, that baby's
 * measurements and the outlier-indicator preference) into one WeightUiState, and by pushing WHO
 * reference curves plus the baby's own points into a chart producer. Form, save and delete actions
 * change the same state flow and report one-off results through a buffered event channel. Editing
 * is refused while another dialog, save or pending delete is active, and each save or delete sets
 * a busy flag before its coroutine starts. A deleted measurement's date and grams are kept for 30
 * seconds so the next add dialog opens prefilled with them.
 */
package com.zenravan.babymonito.feature.weight.ui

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
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import com.zenravan.babymonito.feature.weight.data.WeightRepository
import com.zenravan.babymonito.feature.weight.data.WhoData
import com.zenravan.babymonito.feature.weight.data.forSex
import com.zenravan.babymonito.feature.weight.data.toUtcMidnight
import com.zenravan.babymonito.feature.weight.data.todayUtcMidnight
import com.zenravan.babymonito.feature.weight.data.todayUtcMidnightTolerant
import com.zenravan.babymonito.feature.weight.ui.components.OMS_SERIES_ORDER
import com.zenravan.babymonito.feature.weight.ui.components.WhoPercentileKind
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianChartModelProducer
import com.patrykandpatrick.vico.compose.cartesian.data.lineSeries
import java.time.Clock
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Milliseconds per day (24 × 60 × 60 × 1000), used to turn a millisecond gap into whole days since
 * birth.
 */
private const val DAY_MS = 86_400_000L

/** ViewModel for the Weight screen. Manages form state, measurement history, and error events. */
class WeightViewModel(
    private val babyRepository: BabyRepository,
    private val weightRepository: WeightRepository,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val clock: Clock = Clock.systemUTC(),
) : ViewModel() {

    /**
     * Single source of screen state; every change goes through update so concurrent collectors and
     * actions each copy the latest value.
     */
    private val _uiState = MutableStateFlow(WeightUiState())
    val uiState: StateFlow<WeightUiState> = _uiState.asStateFlow()

    /**
     * Buffered so events sent while no one is collecting wait in the channel; receiveAsFlow hands
     * each event to one collector only.
     */
    private val _events = Channel<WeightUiEvent>(Channel.BUFFERED)
    val events: Flow<WeightUiEvent> = _events.receiveAsFlow()

    /** Charts data producer — updated when baby or measurements change. */
    val chartProducer: CartesianChartModelProducer = CartesianChartModelProducer()

    /**
     * Only the first active baby is used; an empty list maps to null, which marks the screen as
     * having no active baby.
     */
    private val activeBabyFlow: Flow<BabyEntity?> =
        babyRepository.getActiveBabies().map { babies -> babies.firstOrNull() }

    /**
     * Timer that clears lastDeletedSnapshot; replaced on every successful delete.
     */
    private var snapshotExpiryJob: Job? = null
    /**
     * Date and grams of the most recently deleted measurement, read by onOpenDialog to prefill the
     * add form; cleared after an insert or when the expiry timer fires.
     */
    internal var lastDeletedSnapshot: WeightSnapshot? = null

    init {
        viewModelScope.launch {
            activeBabyFlow.collect { baby ->
                _uiState.update {
                    // Loading stays true only while a baby exists and measurements have not yet
                    // arrived; a null baby ends loading at once.
                    it.copy(
                        isLoading = baby != null && it.isLoading,
                        hasNoActiveBaby = baby == null,
                        activeBaby = baby,
                    )
                }
            }
        }

        viewModelScope.launch {
            // flatMapLatest cancels the previous baby's measurement query whenever the active baby
            // changes, so stale rows never overwrite the new baby's list.
            activeBabyFlow
                .flatMapLatest { baby ->
                    if (baby == null) {
                        // With no baby the list is emitted empty, clearing old measurements from
                        // the state.
                        flowOf(Pair(null, emptyList<WeightEntity>()))
                    } else {
                        weightRepository.observeForBaby(baby.id).map { measurements ->
                            Pair(baby, measurements)
                        }
                    }
                }
                .collect { (baby, measurements) ->
                    _uiState.update { current ->
                        val outlier = if (current.outlierIndicatorEnabled && baby != null) {
                            // The outlier check runs only when the indicator is enabled and a baby
                            // is known; otherwise the flag is forced to false.
                            weightRepository.isOutsidePercentile(measurements, baby)
                        } else {
                            false
                        }
                        current.copy(
                            isLoading = false,
                            measurements = measurements,
                            isOutsidePercentile = outlier,
                        )
                    }
                    // Runs after the state update, once per emitted measurement list.
                    updateChartProducer(baby, measurements)
                }
        }

        viewModelScope.launch {
            // Re-evaluates the outlier flag against the measurements already in state whenever the
            // preference flips, without waiting for new data.
            userPreferencesRepository.weightOutlierIndicatorEnabled.collect { enabled ->
                _uiState.update { current ->
                    val outlier = if (enabled && current.activeBaby != null) {
                        weightRepository.isOutsidePercentile(current.measurements, current.activeBaby)
                    } else {
                        false
                    }
                    current.copy(
                        outlierIndicatorEnabled = enabled,
                        isOutsidePercentile = outlier,
                    )
                }
            }
        }
    }

    private fun updateChartProducer(
        baby: BabyEntity?,
        measurements: List<WeightEntity>,
    ) {
        // With no baby or an unset sex the chart is left untouched, keeping whatever it last
        // showed.
        baby ?: return
        val sex = baby.sex ?: return
        val oms = WhoData.forSex(sex)

        // Reference ages are in weeks while baby points are in days, so weeks are scaled by 7:
        // week 4 becomes x = 28.0.
        val omsXs = oms.map { it.ageWeeks * 7.0 }
        val seriesByKind: Map<WhoPercentileKind, List<Double>> = mapOf(
            WhoPercentileKind.P3 to oms.map { it.p3.toDouble() },
            WhoPercentileKind.P97 to oms.map { it.p97.toDouble() },
            WhoPercentileKind.P15 to oms.map { it.p15.toDouble() },
            WhoPercentileKind.P85 to oms.map { it.p85.toDouble() },
            WhoPercentileKind.P50 to oms.map { it.p50.toDouble() },
        )

        // Compute baby's measurement series
        val babyXs: List<Double>
        val babyYs: List<Double>
        if (measurements.isNotEmpty()) {
            // Group by whole days since birth and keep the latest measurement of each day
            val birthMidnight = toUtcMidnight(baby.birthdateMs)
            // Whole days after the birth date's midnight, truncated by integer division: a reading
            // 36 h later gives 129,600,000 / 86,400,000 = day 1; readings before birth clamp to
            // day 0.
            val dayIndexSinceBirth = { entity: WeightEntity ->
                val days = (entity.measuredAtMs - birthMidnight) / DAY_MS
                days.toDouble().coerceAtLeast(0.0)
            }
            // Sorted by day so x values increase along the line.
            val byDay = measurements.groupBy(dayIndexSinceBirth).toSortedMap()
            babyXs = byDay.keys.map { it }
            // Several readings on one day collapse to the one with the largest timestamp, e.g.
            // 08:00 and 20:00 on day 3 keep the 20:00 weight.
            babyYs = byDay.values.map { dayEntities ->
                dayEntities.maxBy { it.measuredAtMs }.weightGrams.toDouble()
            }
        } else {
            babyXs = emptyList()
            babyYs = emptyList()
        }

        // runTransaction suspends, so each chart refresh runs in its own coroutine.
        viewModelScope.launch {
            try {
                chartProducer.runTransaction {
                    lineSeries {
                        // OMS reference series
                        for (kind in OMS_SERIES_ORDER) {
                            // Reference curves are added in OMS_SERIES_ORDER, so the baby's
                            // series, when present, is always the last series.
                            series(omsXs, seriesByKind.getValue(kind))
                        }
                        // Baby's actual weight series
                        if (babyXs.isNotEmpty()) {
                            series(babyXs, babyYs)
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the ViewModel scope can still stop the coroutine;
                // any other failure leaves the chart as it was.
                throw e
            } catch (_: Exception) {
                // Chart update failures are ignored
            }
        }
    }

    // ========== Form Actions ==========

    fun onOpenDialog() {
        // Clears both editing IDs so onSave inserts; fields are prefilled from a recent deletion
        // if one is still held, otherwise blank weight dated today.
        val currentMidnight = todayUtcMidnight(clock)
        val snapshot = lastDeletedSnapshot
        if (snapshot != null) {
            _uiState.update {
                it.copy(
                    dialogOpen = true,
                    editingWeightId = null,
                    editingBabyId = null,
                    weightInput = snapshot.grams.toString(),
                    dateMs = snapshot.dateMs,
                    todayMidnight = currentMidnight,
                    weightError = null,
                    dateError = null,
                )
            }
        } else {
            _uiState.update {
                it.copy(
                    dialogOpen = true,
                    editingWeightId = null,
                    editingBabyId = null,
                    weightInput = "",
                    dateMs = currentMidnight,
                    todayMidnight = currentMidnight,
                    weightError = null,
                    dateError = null,
                )
            }
        }
    }

    fun onStartEditWeight(weightId: Long) {
        val current = _uiState.value
        // Editing is ignored while a dialog is open, a save is running or a delete awaits
        // confirmation; an ID absent from the list is also a no-op.
        if (current.dialogOpen || current.isSaving || current.pendingDeleteId != null) return
        val measurement = current.measurements.firstOrNull { it.id == weightId } ?: return
        val currentMidnight = todayUtcMidnight(clock)
        // The measurement's own babyId is stored so an update keeps it attached to that baby even
        // if the active baby changes before saving.
        _uiState.update {
            it.copy(
                dialogOpen = true,
                editingWeightId = measurement.id,
                editingBabyId = measurement.babyId,
                weightInput = measurement.weightGrams.toString(),
                dateMs = measurement.measuredAtMs,
                todayMidnight = currentMidnight,
                weightError = null,
                dateError = null,
            )
        }
    }

    fun onCloseDialog() {
        // todayMidnight and isSaving are left as they are.
        _uiState.update {
            it.copy(
                dialogOpen = false,
                editingWeightId = null,
                editingBabyId = null,
                weightInput = "",
                dateMs = 0L,
                weightError = null,
                dateError = null,
            )
        }
    }

    fun onWeightChanged(text: String) {
        // Keeps digits only, capped at six: "3,250 g" becomes "3250"; six digits always fit in an
        // Int for onSave.
        val sanitized = text.filter { it.isDigit() }.take(6)
        _uiState.update {
            it.copy(weightInput = sanitized, weightError = null)
        }
    }

    /**
     * Any new date clears the previous date error; validation happens only on save.
     */
    fun onDateChanged(newDateMs: Long) {
        _uiState.update { it.copy(dateMs = newDateMs, dateError = null) }
    }

    fun onSave() {
        val current = _uiState.value
        // A second tap during a save returns here because isSaving is set before the coroutine
        // starts.
        if (current.isSaving) return
        val baby = current.activeBaby ?: return

        val grams = current.weightInput.toIntOrNull()
        // Accepts 1 to 50,000 grams: "" and "0" fail, as does "50001".
        val weightError = when {
            grams == null || grams <= 0 -> R.string.weight_form_error_invalid
            grams > 50_000 -> R.string.weight_form_error_invalid
            else -> null
        }

        val birthdateMidnight = toUtcMidnight(baby.birthdateMs)
        val todayMidnightTolerant = todayUtcMidnightTolerant(clock)
        // The date must lie between the birth date's midnight and the tolerant value for today.
        val dateError = when {
            current.dateMs < birthdateMidnight -> R.string.weight_form_error_before_birthdate
            current.dateMs > todayMidnightTolerant -> R.string.weight_form_error_future_date
            else -> null
        }

        // Both errors are written together so each field shows its own message, and nothing is
        // saved.
        if (weightError != null || dateError != null) {
            _uiState.update { it.copy(weightError = weightError, dateError = dateError) }
            return
        }

        // Editing IDs are read before launching so state changes during the save cannot switch
        // insert and update.
        val editingWeightId = current.editingWeightId
        val editingBabyId = current.editingBabyId

        _uiState.update { it.copy(isSaving = true) }

        viewModelScope.launch {
            try {
                if (editingWeightId == null) {
                    // grams is non-null here because a null value set weightError and returned
                    // above.
                    weightRepository.insert(
                        WeightEntity(
                            babyId = baby.id,
                            measuredAtMs = current.dateMs,
                            weightGrams = grams!!,
                        ),
                    )
                    // A new insert uses up the deleted snapshot so the next dialog opens blank.
                    lastDeletedSnapshot = null
                } else {
                    val rowsAffected = weightRepository.update(
                        WeightEntity(
                            id = editingWeightId,
                            babyId = editingBabyId ?: baby.id,
                            measuredAtMs = current.dateMs,
                            weightGrams = grams!!,
                        ),
                    )
                    // Zero rows means no row with that ID was changed; the dialog stays open with
                    // its input and an error is shown.
                    if (rowsAffected == 0) {
                        _uiState.update { it.copy(isSaving = false) }
                        _events.send(WeightUiEvent.ShowSnackbar(R.string.weight_save_error))
                        return@launch
                    }
                }

                // Saved is sent before the dialog closes; the date is reset to today's midnight
                // for the next entry.
                _events.send(WeightUiEvent.Saved)
                _uiState.update {
                    it.copy(
                        isSaving = false,
                        dialogOpen = false,
                        editingWeightId = null,
                        editingBabyId = null,
                        weightInput = "",
                        dateMs = todayUtcMidnight(clock),
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Any other failure keeps the dialog and input so the user can retry.
                _uiState.update { it.copy(isSaving = false) }
                _events.send(WeightUiEvent.ShowSnackbar(R.string.weight_save_error))
            }
        }
    }

    // ========== Delete Actions ==========

    fun onRequestDelete(weightId: Long) {
        val current = _uiState.value
        // Only one delete can be pending or running at a time.
        if (current.isDeleting || current.pendingDeleteId != null) return
        _uiState.update { it.copy(pendingDeleteId = weightId) }
    }

    fun onConfirmDelete() {
        val weightId = _uiState.value.pendingDeleteId ?: return
        // Looked up before deletion so its values can be kept; if the ID is not in the list the
        // snapshot becomes null.
        val measurement = _uiState.value.measurements.firstOrNull { it.id == weightId }

        _uiState.update { it.copy(isDeleting = true) }

        viewModelScope.launch {
            try {
                weightRepository.deleteById(weightId)
                // Set only after the delete succeeds.
                lastDeletedSnapshot = measurement?.let { WeightSnapshot(it.measuredAtMs, it.weightGrams) }
                scheduleSnapshotExpiry()
                _events.send(WeightUiEvent.Deleted)
                _uiState.update { it.copy(pendingDeleteId = null, isDeleting = false) }
            } catch (e: CancellationException) {
                throw e
            } catch (_: Exception) {
                // Failure also clears the pending ID, closing the confirmation, and reports an
                // error instead of Deleted.
                _uiState.update { it.copy(pendingDeleteId = null, isDeleting = false) }
                _events.send(WeightUiEvent.ShowSnackbar(R.string.weight_history_delete_error))
            }
        }
    }

    /**
     * Only closes the confirmation; isDeleting is not touched.
     */
    fun onCancelDelete() = _uiState.update { it.copy(pendingDeleteId = null) }

    // ========== Outlier Indicator ==========

    fun onIndicatorClick() = _uiState.update { it.copy(outlierExplanationOpen = true) }

    fun onCloseOutlierExplanation() = _uiState.update { it.copy(outlierExplanationOpen = false) }

    // ========== Snapshot expiry ==========

    private fun scheduleSnapshotExpiry() {
        // Restarting the timer ties expiry to the latest deletion: deletes at 0 s and 20 s clear
        // the snapshot at 50 s.
        snapshotExpiryJob?.cancel()
        snapshotExpiryJob = viewModelScope.launch {
            delay(30_000L)
            lastDeletedSnapshot = null
        }
    }

    companion object {
        /**
         * Pulls the three repositories from the application's container; clock keeps its default
         * system UTC clock.
         */
        fun factory(application: BabyMonitoApplication): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    WeightViewModel(
                        babyRepository = application.container.babyRepository,
                        weightRepository = application.container.weightRepository,
                        userPreferencesRepository = application.container.userPreferencesRepository,
                    )
                }
            }
    }
}
