package com.zenravan.babymonito.feature.home.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.UserPreferencesRepository
import com.zenravan.babymonito.feature.dailycare.data.DailyCareRepository
import com.zenravan.babymonito.feature.feeding.data.ChronoSession
import com.zenravan.babymonito.feature.notification.ExactAlarmsState
import com.zenravan.babymonito.ui.permissions.shouldShowExactAlarmNudge
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel
    @Inject
    constructor(
        application: Application,
        private val userPreferencesRepository: UserPreferencesRepository,
        private val dailyCareRepository: DailyCareRepository,
        private val clock: Clock,
    ) : AndroidViewModel(application) {
        // The buffer lets one-shot events queue while no collector is active. send suspends only
        // when the buffer is full.
        private val _events = Channel<HomeUiEvent>(Channel.BUFFERED)

        private val dialogState = MutableStateFlow(DialogState())

        private val _exactAlarmsBannerFlow = MutableStateFlow<BannerVisibility>(BannerVisibility.Hidden)

        private val dailyCareCategoryEnabledFlow: StateFlow<Boolean> = MutableStateFlow(false)

        private fun saveDailyCareEdit(state: DailyCareEditState) {
            // The check uses the state passed in, so callers must pass the current dialog state
            // for repeated taps to be ignored.
            if (state.isSaving) return
            // Mark the edit as saving so repeated taps are ignored until the write finishes.
            dialogState.update { s ->
                s.copy(
                    editingEvent =
                        (s.editingEvent as? EditEventState.DailyCare)?.let { dc ->
                            EditEventState.DailyCare(dc.state.copy(isSaving = true))
                        } ?: s.editingEvent,
                )
            }
            viewModelScope.launch {
                try {
                    // 0 means no row was updated.
                    val updated = dailyCareRepository.updateTimestamp(state.careId, state.timestampMs)
                    // The dialog stays open with saving cleared, so the user can retry or cancel.
                    if (updated == 0) {
                        dialogState.update { s ->
                            s.copy(
                                editingEvent =
                                    (s.editingEvent as? EditEventState.DailyCare)?.let { dc ->
                                        EditEventState.DailyCare(dc.state.copy(isSaving = false))
                                    } ?: s.editingEvent,
                            )
                        }
                        _events.send(HomeUiEvent.ShowSnackbar(R.string.daily_care_update_error))
                    } else {
                        _events.send(HomeUiEvent.DailyCareUpdated)
                        // The success event is sent before the dialog closes.
                        dialogState.update { it.copy(editingEvent = null) }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // If the edit was cancelled or replaced while saving, the cast fails and the
                    // current editingEvent is kept as is.
                    dialogState.update { s ->
                        s.copy(
                            editingEvent =
                                (s.editingEvent as? EditEventState.DailyCare)?.let { dc ->
                                    EditEventState.DailyCare(dc.state.copy(isSaving = false))
                                } ?: s.editingEvent,
                        )
                    }
                    _events.send(HomeUiEvent.ShowSnackbar(R.string.daily_care_update_error))
                }
            }
        }

        fun onCancelEdit() {
            // This also clears an edit that is still saving. The write still finishes, but its
            // result no longer changes the dialog.
            dialogState.update { it.copy(editingEvent = null) }
        }

        /**
         * Shows the exact alarms banner only when the nudge applies for [state] and the snooze
         * stored at [snoozedUntilMs] has expired at [nowMs].
         */
        fun refreshExactAlarmsState(
            state: ExactAlarmsState,
            notificationsEnabled: Boolean,
            snoozedUntilMs: Long,
            nowMs: Long,
        ) {
            val shouldShow = shouldShowExactAlarmNudge(state, notificationsEnabled, dailyCareCategoryEnabledFlow.value)
            _exactAlarmsBannerFlow.value =
                if (shouldShow && snoozedUntilMs <= nowMs) {
                    BannerVisibility.Visible
                } else {
                    BannerVisibility.Hidden
                }
        }

        /**
         * Hides the banner immediately and persists a 7-day snooze anchored to [nowMs].
         */
        fun snoozeExactAlarmsBanner(nowMs: Long) {
            // The banner is hidden before the write. If the write fails, the failure is only
            // logged, so a later refresh may show the banner again.
            _exactAlarmsBannerFlow.value = BannerVisibility.Hidden
            viewModelScope.launch {
                try {
                    // 7 days is 604,800,000 ms, so snoozing at nowMs = 1,000 stores 604,801,000.
                    userPreferencesRepository.snoozeExactAlarmBanner(nowMs + 7L * 24 * 60 * 60 * 1_000L)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("HomeViewModel", "snoozeExactAlarmBanner write failed — non-fatal", e)
                }
            }
        }

        /**
         * Hides the banner without snoozing it.
         */
        fun dismissExactAlarmsBanner() {
            _exactAlarmsBannerFlow.value = BannerVisibility.Hidden
        }

        /**
         * Hides the banner immediately and emits the [HomeUiEvent.ShowSnackbar] one-shot telling
         * the user that exact alarms are already granted.
         */
        fun onExactAlarmAlreadyGranted() {
            _exactAlarmsBannerFlow.value = BannerVisibility.Hidden
            // send is a suspending call, so it runs in viewModelScope.
            viewModelScope.launch {
                _events.send(HomeUiEvent.ShowSnackbar(R.string.settings_exact_alarm_already_granted))
            }
        }

        /**
         * Builds the flat [TimelineRow] list from already-sorted & filtered events.
         *
         * Inserts a [TimelineRow.Header] when the calendar date changes (in the clock's
         * zone). Future-clocked events fold into today's section so the header never
         * references a future date.
         */
        private fun buildTimelineRows(
            filtered: List<BabyEvent>,
            recapsByDate: Map<LocalDate, DayRecap>,
        ): List<TimelineRow> {
            if (filtered.isEmpty()) return emptyList()
            val zone = clock.zone
            val today = LocalDate.now(clock)
            // The extra 8 only presizes the list. More headers than that just make it grow.
            val out = ArrayList<TimelineRow>(filtered.size + 8) // header per day + events
            var lastDate: LocalDate? = null
            for (e in filtered) {
                val rawDate = LocalDate.ofInstant(Instant.ofEpochMilli(e.timestampMs), zone)
                // An event clocked after today is shown under today's header, so an event stamped
                // tomorrow at 08:00 appears in today's section.
                val effectiveDate = if (rawDate.isAfter(today)) today else rawDate
                // A header is added only when the date changes from the previous row, so the input
                // must already be grouped by date. Unsorted input would repeat headers for the
                // same date.
                if (effectiveDate != lastDate) {
                    // A date with no recap still gets a header, with all counts at zero.
                    val recap = recapsByDate[effectiveDate] ?: DayRecap(0, 0, 0)
                    out +=
                        TimelineRow.Header(
                            section =
                                DaySection(
                                    date = effectiveDate,
                                    recap = recap,
                                    isToday = effectiveDate == today,
                                    isYesterday = effectiveDate == today.minusDays(1),
                                ),
                        )
                    lastDate = effectiveDate
                }
                out += TimelineRow.Event(event = e)
            }
            return out
        }

        /** Type ordinal used as a tiebreaker so the comparator is fully deterministic. */
        private fun typeOrdinal(event: BabyEvent): Int =
            when (event) {
                is BabyEvent.Feeding -> 0
                is BabyEvent.Diaper -> 1
                is BabyEvent.DailyCare -> 2
                is BabyEvent.MedicationNote -> 3
                is BabyEvent.Weight -> 4
            }

        internal data class BannerFilterChronoDismiss(
            val banner: BannerVisibility,
            val filter: TimelineFilter?,
            val chrono: ChronoSession?,
            val dismissedKey: Pair<Long, Long>?,
        )
    }
