package com.zenravan.babymonito.feature.dailycare.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.CareKindRepository
import com.zenravan.babymonito.feature.dailycare.data.CareKindSeed
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.dailycare.data.DailyCareRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for the Daily Care screen. Combines the active baby's events of today with the
 * persisted care-kind catalogue to render today's checklist.
 *
 * An unchecked row means no event today for that care kind; a checked row can be unchecked,
 * which deletes the event.
 *
 * One-shot snackbar messages are delivered through [events].
 */
class DailyCareViewModel(
    private val babyRepository: BabyRepository,
    private val repo: DailyCareRepository,
    private val careKindRepository: CareKindRepository,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DailyCareUiState())
    val uiState: StateFlow<DailyCareUiState> = _uiState.asStateFlow()

    /**
     * A buffered channel lets send return without waiting for a collector; receiveAsFlow hands
     * each message to one collector only.
     */
    private val _events = Channel<DailyCareUiEvent>(Channel.BUFFERED)
    val events: Flow<DailyCareUiEvent> = _events.receiveAsFlow()

    init {
        // The first active baby (or null); today's events follow it.
        val activeBabyFlow = babyRepository.getActiveBabies().map { it.firstOrNull() }
        // flatMapLatest drops the previous baby's observation when the active baby changes, so
        // stale events never mix in.
        val todayEventsFlow =
            activeBabyFlow.flatMapLatest { baby ->
                if (baby == null) flowOf(emptyList()) else repo.observeToday(baby.id)
            }
        // Observe persisted care kinds so the step labels/list follow user customization.
        val careKindsFlow = careKindRepository.observeAll()

        viewModelScope.launch {
            activeBabyFlow.collect { baby ->
                _uiState.update {
                    // Loading can only stay true, never turn back on: it ends at once when there
                    // is no baby, and otherwise when the first combined list arrives.
                    it.copy(isLoading = baby != null && it.isLoading, activeBaby = baby, hasNoActiveBaby = baby == null)
                }
            }
        }
        viewModelScope.launch {
            // combine waits until both flows have emitted once, so the list and the end of loading
            // only appear after events and kinds are both known.
            combine(todayEventsFlow, careKindsFlow) { todayEvents, kinds ->
                buildItems(todayEvents, kinds)
            }
                .collect { items ->
                    _uiState.update { it.copy(items = items, isLoading = false) }
                }
        }
    }

    /**
     * Toggle a checklist step: check records an event for today, uncheck deletes the checked
     * event. On failure a snackbar event is sent; the list itself updates via the observed flows.
     */
    fun onToggle(item: CareItem) {
        // Toggles are ignored silently while no baby is active.
        val baby = _uiState.value.activeBaby ?: return

        viewModelScope.launch {
            try {
                if (!item.isChecked) {
                    repo.check(baby.id, item.careKindId)
                } else {
                    // Uncheck deletes the event by the id recorded on the checked item.
                    repo.uncheck(item.checkedEventId!!)
                }
            } catch (e: Exception) {
                // Rethrow cancellation so a cleared ViewModel stops the coroutine instead of
                // showing an error snackbar.
                if (e is CancellationException) throw e
                Log.w(TAG, "onToggle failed (checked=${item.isChecked})", e)
                // A checked item means the user was unchecking, so the failure was a delete.
                val msgRes = if (item.isChecked) R.string.daily_care_delete_error else R.string.daily_care_save_error
                _events.send(DailyCareUiEvent.ShowSnackbar(msgRes))
            }
        }
    }

    /**
     * Build today's checklist from the active care kinds, sorted by sort order then id. A step is
     * checked when one of today's events has its care kind id.
     */
    private fun buildItems(todayEvents: List<DailyCareEntity>, kinds: List<CareKindEntity>): List<CareItem> =
        kinds
            .filter { it.isActive }
            .map { kind -> buildCareItem(kind, todayEvents) }
            .sortedWith(compareBy({ it.sortOrder }, { it.careKindId }))

    private fun buildCareItem(kind: CareKindEntity, todayEvents: List<DailyCareEntity>): CareItem {
        // If several of today's events share this kind, the first match is the one shown and the
        // one whose id an uncheck passes.
        val event = todayEvents.find { it.careKindId == kind.id }
        // Seeded kinds use a string resource; custom kinds carry their own label.
        val labelRes = if (!kind.isCustom) CareKindSeed.labelResFor(kind.id) else null
        // Positional arguments must keep the constructor's parameter order.
        return CareItem(
            kind.id,
            labelRes,
            if (kind.isCustom) kind.customLabel else null,
            kind.isCustom,
            event != null,
            event?.id,
            event?.occurredAtMs,
            kind.sortOrder,
        )
    }

    companion object {
        private const val TAG = "DailyCareViewModel"

        fun factory(application: BabyMonitoApplication): ViewModelProvider.Factory = viewModelFactory {
            initializer {
                DailyCareViewModel(
                    application.container.babyRepository,
                    application.container.dailyCareRepository,
                    application.container.careKindRepository,
                )
            }
        }
    }
}
