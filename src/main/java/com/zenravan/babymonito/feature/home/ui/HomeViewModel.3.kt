package com.zenravan.babymonito.feature.home.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.core.UserPreferencesRepository
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.CareKindRepository
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.dailycare.data.DailyCareRepository
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperRepository
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionManager
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionStore
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingRepository
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.medication.data.MedicationRepository
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import com.zenravan.babymonito.feature.weight.data.WeightRepository
import com.zenravan.babymonito.ui.components.NextFeedingHintState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import java.time.Clock

@OptIn(ExperimentalCoroutinesApi::class)
class HomeViewModel(
    application: Application,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val babyRepository: BabyRepository,
    private val feedingRepository: FeedingRepository,
    private val diaperRepository: DiaperRepository,
    private val dailyCareRepository: DailyCareRepository,
    private val careKindRepository: CareKindRepository,
    private val medicationRepository: MedicationRepository,
    private val weightRepository: WeightRepository,
    private val chronoSessionManager: ChronoSessionManager,
    private val chronoSessionStore: ChronoSessionStore,
    private val clock: Clock,
    private val savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {

    /**
     * BUFFERED lets events be sent with no collector attached. receiveAsFlow hands each event to a
     * single collector, not to all of them.
     */
    private val _events = Channel<HomeUiEvent>(Channel.BUFFERED)
    val events: Flow<HomeUiEvent> = _events.receiveAsFlow()

    private val acknowledging = MutableStateFlow(false)
    private val dialogState = MutableStateFlow(
        savedStateHandle.get<String>("dialog_state_json_v2")?.let { json ->
            try {
                // Decoding ignores unknown keys, so extra fields in the saved JSON do not fail the
                // restore. Writing uses the default Json.
                val restored = Json { ignoreUnknownKeys = true }
                    .decodeFromString(DialogState.serializer(), json)
                // Transient edit flags are reset on restore.
                val editing = when (val event = restored.editingEvent) {
                    is EditEventState.Feeding -> EditEventState.Feeding(event.state.copy(isSaving = false))
                    is EditEventState.Diaper -> EditEventState.Diaper(event.state.copy(isSaving = false))
                    is EditEventState.DailyCare -> EditEventState.DailyCare(event.state.copy(isSaving = false))
                    null -> null
                }
                restored.copy(editingEvent = editing)
            } catch (e: Throwable) {
                // Any failure, not just a serialization error, falls back to a default
                // DialogState(), so a bad saved value never stops the ViewModel from being
                // created.
                Log.w("HomeViewModel", "dialogState restore failed (likely schema change); resetting", e)
                null
            }
        } ?: DialogState()
    )

    private val _exactAlarmsBannerFlow = MutableStateFlow<BannerVisibility>(BannerVisibility.Hidden)
    private val selectedFilter = MutableStateFlow<TimelineFilter?>(null)
    /**
     * This is restored only when both saved values exist. Otherwise it is null, and no pause
     * counts as dismissed.
     */
    private val dialogDismissedKey = MutableStateFlow<Pair<Long, Long>?>(
        savedStateHandle.get<Long>("paused_dialog_dismissed_session_start")?.let { session ->
            savedStateHandle.get<Long>("paused_dialog_dismissed_paused_at")?.let { pausedAt ->
                session to pausedAt
            }
        }
    )

    private val snoozedUntilMsFlow = userPreferencesRepository
        .getExactAlarmBannerSnoozedUntilMs()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), 0L)

    /**
     * Eagerly keeps the value current even with no UI subscribed. It reads as enabled (true) until
     * the preference emits.
     */
    private val dailyCareCategoryEnabledFlow = userPreferencesRepository
        .getNotificationsCategoryDailyCareEnabled()
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    private val activeBabiesFlow = babyRepository.getActiveBabies()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * Only the first active baby is followed. flatMapLatest drops the previous baby's query when
     * the list changes, and an empty list yields an empty timeline.
     */
    private val feedingEventsFlow = activeBabiesFlow
        .flatMapLatest { babies ->
            if (babies.isEmpty()) flowOf(emptyList())
            else feedingRepository.getEventsForBaby(babies[0].id)
        }

    private val diaperEventsFlow = activeBabiesFlow
        .flatMapLatest { babies ->
            if (babies.isEmpty()) flowOf(emptyList())
            else diaperRepository.getEventsForBaby(babies[0].id)
        }

    private val dailyCareEventsFlow = activeBabiesFlow
        .flatMapLatest { babies ->
            if (babies.isEmpty()) flowOf(emptyList())
            else dailyCareRepository.getEventsForBaby(babies[0].id)
        }

    private val careKindsFlow = careKindRepository.observeAll()

    private val medicationNotesFlow = activeBabiesFlow
        .flatMapLatest { babies ->
            if (babies.isEmpty()) flowOf(emptyList())
            else medicationRepository.getNotesForBaby(babies[0].id)
        }

    private val weightEventsFlow = activeBabiesFlow
        .flatMapLatest { babies ->
            if (babies.isEmpty()) flowOf(emptyList())
            else weightRepository.getEventsForBaby(babies[0].id)
        }

    // =========================================================
    // Sous-flows combinatoires (max 5 params par combine)
    // =========================================================

    private val headerFlow: Flow<HeaderData> = combine(
        userPreferencesRepository.getDisclaimerSeen(),
        acknowledging,
        activeBabiesFlow,
    ) { disclaimerSeen, acknowledging, babies ->
        val baby = babies.firstOrNull()
        // Age and greeting are read from the clock only when an upstream flow emits. They do not
        // refresh on their own as time passes.
        HeaderData(
            disclaimerVisible = !disclaimerSeen,
            disclaimerAcknowledging = acknowledging,
            babyAge = baby?.let { computeAge(it.birthdateMs, clock) },
            babyName = baby?.name,
            birthdateMs = baby?.birthdateMs,
            greetingRes = computeGreeting(clock),
        )
    }

    /**
     * The six-flow combine uses the Array overload. The casts below depend on the indices 0..5
     * matching the order of the flows listed here.
     */
    private val eventsFlow: Flow<EventsData> = combine(
        feedingEventsFlow, diaperEventsFlow, dailyCareEventsFlow,
        careKindsFlow, weightEventsFlow, medicationNotesFlow,
    ) { args: Array<*> ->
        EventsData(
            feedingEvents = args[0] as List<FeedingEntity>,
            diaperEvents = args[1] as List<DiaperEntity>,
            dailyCareEvents = args[2] as List<DailyCareEntity>,
            careKinds = args[3] as List<CareKindEntity>,
            weightEvents = args[4] as List<WeightEntity>,
            medicationNotes = args[5] as List<MedicationNoteEntity>,
        )
    }

    private val dialogFlow: StateFlow<DialogState> = dialogState.asStateFlow()

    /**
     * distinctUntilChanged stops an unchanged merge result from rebuilding the rows in uiState.
     */
    private val mergedFlow: Flow<MergedData> = eventsFlow
        .map { events ->
            val merged = mergeAndSortTimeline(
                events.feedingEvents, events.diaperEvents, events.dailyCareEvents,
                events.careKinds, events.weightEvents, events.medicationNotes,
            )
            val recapsByDate = buildDayRecaps(
                events.feedingEvents, events.diaperEvents, events.dailyCareEvents,
                events.careKinds, events.weightEvents,
            )
            MergedData(
                events = events,
                merged = merged,
                timelineRows = buildTimelineRows(merged, recapsByDate),
                recapsByDate = recapsByDate,
            )
        }
        .distinctUntilChanged()

    private val bannerFilterAndChrono: Flow<BannerFilterChronoDismiss> = combine(
        _exactAlarmsBannerFlow, selectedFilter,
        chronoSessionManager.getActiveSession(), dialogDismissedKey,
    ) { banner, filter, chrono, dismissedKey ->
        BannerFilterChronoDismiss(banner, filter, chrono, dismissedKey)
    }

    init {
        // Clears whatever is stored under the unsuffixed key. Only "dialog_state_json_v2" is read
        // and written.
        savedStateHandle.remove<String>("dialog_state_json")

        // Réinitialise le filtre chip à null quand l'enfant actif change, évitant qu'un filtre
        // posé sur l'enfant A fasse disparaître les saisies de l'enfant B.
        viewModelScope.launch {
            try {
                // This subscribes to the repository directly, not to activeBabiesFlow. drop(1)
                // skips the first baby id, so only a later change of the first active baby clears
                // the filter.
                babyRepository.getActiveBabies()
                    .map { babies -> babies.firstOrNull()?.id }
                    .distinctUntilChanged()
                    .drop(1)
                    .collect { selectedFilter.value = null }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so viewModelScope teardown is not logged as a failure
                // and swallowed.
                throw e
            } catch (e: Exception) {
                Log.w("HomeViewModel", "active baby reset filter failed", e)
            }
        }

        // Persist dialog state (edit sheet, pending delete) so it survives configuration changes.
        viewModelScope.launch {
            try {
                // drop(1) skips the initial value, which is the restored or default state, so
                // nothing is written until the dialog actually changes.
                dialogState
                    .drop(1)
                    .collect { dialog ->
                        savedStateHandle["dialog_state_json_v2"] =
                            Json.encodeToString(DialogState.serializer(), dialog)
                    }
            } catch (e: CancellationException) {
                // Rethrown for the same reason: only real persist errors are logged.
                throw e
            } catch (e: Exception) {
                Log.w("HomeViewModel", "dialogState persist failed", e)
            }
        }
    }

    /**
     * WhileSubscribed(5_000) keeps the upstream alive for 5 s after the last collector leaves,
     * e.g. across a rotation. HomeUiState() is shown until the first combine emits.
     */
    private val uiState: StateFlow<HomeUiState> = combine(
        headerFlow, mergedFlow, dialogFlow, snoozedUntilMsFlow, bannerFilterAndChrono,
    ) { headerData, mergedData, dialog, snoozedUntilMs, banFilChrono ->
        val banner = banFilChrono.banner
        val filter = banFilChrono.filter
        val chrono = banFilChrono.chrono
        val dismissedKey = banFilChrono.dismissedKey
        val e = mergedData.events
        val merged: List<BabyEvent>
        val timelineRows: List<TimelineRow>

        if (filter != null) {
            // Recaps come from the unfiltered data, so day summaries still count every event while
            // a chip filter is applied.
            val filtered = mergedData.merged.filter { it.matches(filter) }
            timelineRows = buildTimelineRows(filtered, mergedData.recapsByDate)
            merged = filtered
        } else {
            merged = mergedData.merged
            timelineRows = buildTimelineRows(merged, mergedData.recapsByDate)
        }

        // Indicateur next-step foyer : basé sur la dernière tétée enregistrée. Évalué à chaque
        // émission du combine. Pas de filtre `endTimestamp != null`.
        val nextFeedingHintState = e.feedingEvents.firstOrNull()?.let { latest ->
            when (latest.type) {
                FeedingType.BOTTLE -> NextFeedingHintState.LastBottle(reminderAtMs = latest.timestampDebut)
                FeedingType.CHRONO, FeedingType.MANUAL -> {
                    // The hint suggests the opposite side to where the last session started. With
                    // no starting side, no hint is shown.
                    val next = when (latest.seinDebut) {
                        Sein.GAUCHE -> Sein.DROITE
                        Sein.DROITE -> Sein.GAUCHE
                        null -> null
                    }
                    next?.let { NextFeedingHintState.NextBreast(it, reminderAtMs = latest.timestampDebut) }
                }
            }
        }

        // Derive the active chrono state from the current session, plus the dismissed-pause
        // check for the paused dialog.
        val activeChrono = chrono?.let {
            // Any activeSein other than GAUCHE, including null, counts the right side as active.
            val partial = if (it.activeSein == Sein.GAUCHE) it.partialGaucheMs else it.partialDroiteMs
            val other = if (it.activeSein == Sein.GAUCHE) it.partialDroiteMs else it.partialGaucheMs
            ActiveChrono(
                activeSein = it.activeSein,
                segmentStart = it.segmentStartTs ?: 0L,
                activeSeconds = partial,
                otherSeconds = other,
                isPaused = it.isPaused,
                pausedAtTs = it.pausedAtTs,
            )
        }
        // A dismissal hides only the pause it was made for. A new pause has a different
        // (sessionStartTs, pausedAtTs) pair, so the dialog shows again.
        val isPausedDialogVisible = chrono != null && chrono.isPaused &&
            (chrono.sessionStartTs to chrono.pausedAtTs!!) != dismissedKey
        // This is false when the sheet is not editing a feeding, or when the check returns null.
        val resumeEligible = (dialog.editingEvent as? EditEventState.Feeding)?.state?.let { es ->
            isFeedingResumable(
                type = es.type,
                resumeSeinDebut = es.resumeSeinDebut,
                originalTimestampMs = es.originalTimestampMs,
                endTimestampMs = es.endTimestampMs,
                nowMs = clock.millis(),
                hasActiveSession = chrono != null,
            )
        } == true
        HomeUiState(
            disclaimerVisible = headerData.disclaimerVisible,
            disclaimerAcknowledging = headerData.disclaimerAcknowledging,
            babyAge = headerData.babyAge,
            babyName = headerData.babyName,
            babyBirthdateMs = headerData.birthdateMs,
            greetingRes = headerData.greetingRes,
            feedingEvents = e.feedingEvents,
            dailyCareEvents = e.dailyCareEvents,
            medicationNotes = e.medicationNotes,
            weightEvents = e.weightEvents,
            mergedTimeline = merged,
            mergedTimelineAll = mergedData.merged,
            timelineRows = timelineRows,
            selectedFilter = filter,
            pendingDeleteEvent = dialog.pendingDelete,
            editingSheetState = dialog.editingEvent,
            nextFeedingHintState = nextFeedingHintState,
            activeChrono = activeChrono,
            isPausedDialogVisible = isPausedDialogVisible,
            editSheetIsResumable = resumeEligible,
            exactAlarmsBannerVisibility = banner,
            snoozedUntilMs = snoozedUntilMs,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(5_000),
        HomeUiState(),
    )

    private val isProcessingPausedAction = MutableStateFlow(false)
    private val isProcessingResumeFeeding = MutableStateFlow(false)

}
