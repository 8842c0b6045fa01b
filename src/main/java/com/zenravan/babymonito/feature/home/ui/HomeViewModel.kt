/*
 * Builds the home screen state for the first active baby. It watches that baby's feedings,
 * diapers, daily care, medication notes and weights, merges them into one newest-first timeline
 * with day headers and per-day recaps, and combines that with header data, dialog state, the
 * snooze preference, the banner, the filter chip and the live chrono session into a single
 * HomeUiState. One-shot messages such as snackbars and navigation go out through a buffered
 * channel. The delete and edit dialogs live in one MutableStateFlow that every handler changes
 * through copy, and that flow is mirrored into SavedStateHandle as JSON. Chrono actions publish to
 * ChronoSessionManager, persist through ChronoSessionStore and start or stop FeedingChronoService,
 * with in-flight flags that ignore double taps.
 */
package com.zenravan.babymonito.feature.home.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.UserPreferencesRepository
import com.zenravan.babymonito.core.util.DateTimeUtils
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.CareKindRepository
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.dailycare.data.DailyCareRepository
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperRepository
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.feeding.data.ChronoSession
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionManager
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionStore
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingRepository
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.feeding.notification.FeedingChronoService
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.medication.data.MedicationRepository
import com.zenravan.babymonito.feature.notification.ExactAlarmsState
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import com.zenravan.babymonito.feature.weight.data.WeightRepository
import com.zenravan.babymonito.ui.components.NextFeedingHintState
import com.zenravan.babymonito.ui.permissions.shouldShowExactAlarmNudge
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.ChronoUnit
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Fenêtre, après la fin d'une tétée chrono, pendant laquelle elle peut encore être reprise.
 */
const val FEEDING_RESUME_WINDOW_MS: Long = 20L * 60L * 1000L

/** Pure predicate. */
fun isFeedingResumable(
    type: FeedingType,
    seinDebut: Sein?,
    feedingStartMs: Long,
    endTimestampMs: Long,
    nowMs: Long,
    hasActiveChronoSession: Boolean,
): Boolean =
    type == FeedingType.CHRONO &&
        seinDebut != null &&
        !hasActiveChronoSession &&
        endTimestampMs > feedingStartMs &&
        nowMs - endTimestampMs in 0 until FEEDING_RESUME_WINDOW_MS

/**
 * The opt-in is needed for flatMapLatest, which the per-baby flows below use to switch streams
 * when the first active baby changes.
 */
@OptIn(ExperimentalCoroutinesApi::class)
/**
 * ViewModel Home.
 *
 * Responsabilidades:
 * - Observa repositories e combina streams (Flow)
 * - Mantém estado (StateFlow)
 * - Emite eventos efêmeros (Channel)
 */
class HomeViewModel(
    application: Application,
    internal val userPreferencesRepository: UserPreferencesRepository,
    private val babyRepository: BabyRepository,
    internal val feedingRepository: FeedingRepository,
    internal val diaperRepository: DiaperRepository,
    internal val dailyCareRepository: DailyCareRepository,
    private val careKindRepository: CareKindRepository,
    internal val medicationRepository: MedicationRepository,
    internal val weightRepository: WeightRepository,
    internal val chronoSessionManager: ChronoSessionManager,
    internal val chronoSessionStore: ChronoSessionStore,
    internal val clock: Clock,
    internal val savedStateHandle: SavedStateHandle,
) : AndroidViewModel(application) {

    private val TAG = "HomeViewModel"

    /**
     * Grace period for the WhileSubscribed flows (the snooze preference and uiState). After the
     * last subscriber leaves, upstream keeps running for 5000 ms, so a quick re-subscription does
     * not restart the repository queries.
     */
    private val STOP_TIMEOUT_MS = 5000L

    /** Limite de tempo para gravações. */
    private val WRITE_TIMEOUT_MS = 2000L
    /** Snooze 7 dias em milissegundos. */
    private val SNOOZE_DURATION_MS = 7L * 24 * 60 * 60 * 1000
    /** Chaves de persistência do estado do diálogo. */
    private val KEY_DIALOG_STATE: String = "dialog_state_json_v2"
    /**
     * Together with the next key, this holds the dismissed (sessionStartTs, pausedAtTs) pair. It
     * is restored only when both keys are present; otherwise dialogDismissedKey starts null.
     */
    private val KEY_DIALOG_DISMISSED_SESSION_START: String = "paused_dialog_dismissed_session_start"
    private val KEY_DIALOG_DISMISSED_PAUSED_AT: String = "paused_dialog_dismissed_paused_at"
    /**
     * Older key for the dialog JSON. It is never read and is removed in init, so stale saved data
     * is dropped.
     */
    private val KEY_DIALOG_STATE_LEGACY: String = "dialog_state_json"

    /** Clé SavedStateHandle du flag d'acquittement du disclaimer en cours. */
    private val KEY_DISCLAIMER_ACK: String = "disclaimer_acknowledging"


    /**
     * Because events is built with receiveAsFlow, each event reaches one collector only and is not
     * replayed later. With the buffer, send suspends only once the buffer is full.
     */
    internal val _events = Channel<HomeUiEvent>(Channel.BUFFERED)
    val events: Flow<HomeUiEvent> = _events.receiveAsFlow()

    /**
     * Restored from SavedStateHandle so that an acknowledgement still in flight when state was
     * saved keeps the acknowledging flag after recreation. onDisclaimerAcknowledged writes both
     * this flow and the saved key.
     */
    private val acknowledging = MutableStateFlow(savedStateHandle.get<Boolean>(KEY_DISCLAIMER_ACK) ?: false)
    /**
     * Starts from the JSON saved under KEY_DIALOG_STATE. A missing key, a null value or any decode
     * failure falls back to an empty DialogState, with no pending delete and no editor.
     */
    private val dialogState = MutableStateFlow(
        savedStateHandle.get<String>(KEY_DIALOG_STATE)?.let { json ->
            try {
                // Unknown keys are ignored, so JSON carrying extra fields still restores; other
                // mismatches throw and land in the catch below.
                val restored = Json { ignoreUnknownKeys = true }
                    .decodeFromString(DialogState.serializer(), json)
                // Transient edit flags are reset on restore.
                val editing = when (val event = restored.editingEvent) {
                    is EditEventState.Feeding -> EditEventState.Feeding(event.state.copy(isSaving = false))
                    is EditEventState.Diaper -> EditEventState.Diaper(event.state.copy(isSaving = false))
                    is EditEventState.DailyCare -> EditEventState.DailyCare(event.state.copy(isSaving = false))
                    null -> null
                }
                // Only editingEvent is rebuilt; pendingDelete comes back exactly as saved.
                restored.copy(editingEvent = editing)
            } catch (e: Throwable) {
                Log.w("HomeViewModel", "dialogState restore failed (likely schema change); resetting", e)
                // Returning null makes the elvis operator below supply the default DialogState.
                null
            }
        } ?: DialogState()
    )

    /**
     * Written only by the banner methods near the end of the class. It starts Hidden, so no banner
     * shows until refreshExactAlarmsState runs.
     */
    private val _exactAlarmsBannerFlow = MutableStateFlow<BannerVisibility>(BannerVisibility.Hidden)
    /**
     * Filtro selecionado na timeline.
     */
    internal val selectedFilter = MutableStateFlow<TimelineFilter?>(null)
    /**
     * Null means no pause has been dismissed, so any paused session shows the resume dialog.
     * uiState compares this pair with the live session.
     */
    private val dialogDismissedKey = MutableStateFlow<Pair<Long, Long>?>(
        savedStateHandle.get<Long>(KEY_DIALOG_DISMISSED_SESSION_START)?.let { session ->
            savedStateHandle.get<Long>(KEY_DIALOG_DISMISSED_PAUSED_AT)?.let { pausedAt ->
                session to pausedAt
            }
        }
    )

    /**
     * Exposed in uiState as exactAlarmBannerSnoozedUntilMs. It reads 0 until the preference emits.
     */
    private val snoozedUntilMsFlow = userPreferencesRepository
        .exactAlarmBannerSnoozedUntilMs
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS), 0L)

    /**
     * Started eagerly because refreshExactAlarmsState reads .value synchronously. Under
     * WhileSubscribed with no subscriber, the value would stay at the initial true.
     */
    private val dailyCareCategoryEnabledFlow = userPreferencesRepository
        .notificationsCategoryDailyCareEnabled
        .stateIn(viewModelScope, SharingStarted.Eagerly, true)

    /**
     * Shared eagerly so that .value is current in the non-suspending handlers (ending a session,
     * saving edits). Throughout this class only element 0 is used as the active baby, and an empty
     * list means no baby.
     */
    internal val activeBabiesFlow: StateFlow<List<BabyEntity>> =
        babyRepository.getActiveBabies()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /**
     * flatMapLatest cancels the previous baby's query when the first active baby changes and
     * switches to the new one. With no baby it emits a single empty list, so the six-way combine
     * can still emit. saveFeedingEdit reads this flow with first().
     */
    private val feedingEventsFlow = activeBabiesFlow
        .flatMapLatest { babies ->
            if (babies.isEmpty()) flowOf(emptyList())
            else feedingRepository.observeForBaby(babies[0].id)
        }

    /**
     * Switches the same way as feedingEventsFlow. saveDiaperEdit reads it with first() to find the
     * row being edited.
     */
    private val diaperEventsFlow = activeBabiesFlow
        .flatMapLatest { babies ->
            if (babies.isEmpty()) flowOf(emptyList())
            else diaperRepository.observeForBaby(babies[0].id)
        }

    private val dailyCareEventsFlow = activeBabiesFlow
        .flatMapLatest { babies ->
            if (babies.isEmpty()) flowOf(emptyList())
            else dailyCareRepository.observeForBaby(babies[0].id)
        }

    /**
     * Not tied to a baby: every care kind is observed, and mergeAndSortTimeline keeps only custom
     * kinds whose label is not blank.
     */
    private val careKindsFlow = careKindRepository.observeAll()

    private val medicationNotesFlow = activeBabiesFlow
        .flatMapLatest { babies ->
            if (babies.isEmpty()) flowOf(emptyList())
            else medicationRepository.observeNotesForBaby(babies[0].id)
        }

    private val weightEventsFlow = activeBabiesFlow
        .flatMapLatest { babies ->
            if (babies.isEmpty()) flowOf(emptyList())
            else weightRepository.observeForBaby(babies[0].id)
        }

    // =========================================================
    // Sous-flows combinatoires (max 5 params par combine)
    // =========================================================

    private val headerFlow: Flow<HeaderData> = combine(
        userPreferencesRepository.disclaimerSeen,
        acknowledging,
        activeBabiesFlow,
    ) { disclaimerSeen, acknowledging, babies ->
        val baby = babies.firstOrNull()
        // Age and greeting are computed only when disclaimerSeen, acknowledging or the baby list
        // emits, so the passing of time alone does not refresh them.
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
     * Uses the vararg combine overload because there are six sources. The args arrive in the order
     * the flows are listed, so reordering either side breaks the casts. Nothing is emitted until
     * each of the six flows has emitted once.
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

    /**
     * Read-only view of dialogState for the uiState combine; all writes still go through
     * dialogState.
     */
    private val dialogFlow: StateFlow<DialogState> = dialogState.asStateFlow()

    /**
     * Sorting and recap building run whenever any of the six lists changes. distinctUntilChanged
     * then drops a result that is structurally equal to the previous one.
     */
    private val mergedFlow: Flow<MergedData> = eventsFlow
        .map { events ->
            val merged = mergeAndSortTimeline(
                events.feedingEvents, events.diaperEvents, events.dailyCareEvents,
                events.careKinds, events.weightEvents, events.medicationNotes,
            )
            // Recaps come from the full, unfiltered lists, so a chip filter applied later in
            // uiState changes the rows but not the day counts.
            val recapsByDate = buildDayRecaps(
                events.feedingEvents, events.diaperEvents, events.dailyCareEvents,
                events.careKinds, events.weightEvents,
            )
            // These timelineRows are unfiltered. uiState builds its own rows and uses only the
            // merged list and the recaps from this object.
            MergedData(
                events = events,
                merged = merged,
                timelineRows = buildTimelineRows(merged, recapsByDate),
                recapsByDate = recapsByDate,
            )
        }
        .distinctUntilChanged()

    /**
     * Packs four small sources into one value so that uiState can use a five-argument combine. A
     * change in any of the four re-runs uiState.
     */
    private val bannerFilterAndChrono: Flow<BannerFilterChronoDismiss> = combine(
        _exactAlarmsBannerFlow, selectedFilter,
        chronoSessionManager.activeSession, dialogDismissedKey,
    ) { banner, filter, chrono, dismissedKey ->
        BannerFilterChronoDismiss(banner, filter, chrono, dismissedKey)
    }

    init {
        // Removes the dialog JSON stored under the old key, which is never read.
        savedStateHandle.remove<String>(KEY_DIALOG_STATE_LEGACY)

        // Réinitialise le filtre chip à null quand l'enfant actif change, évitant qu'un filtre
        // posé sur l'enfant A fasse disparaître les saisies de l'enfant B.
        viewModelScope.launch {
            // Any exception other than cancellation is logged and ends this watcher. After that,
            // the filter is no longer reset for the rest of the ViewModel's life.
            try {
                // This is a separate subscription to getActiveBabies. map plus
                // distinctUntilChanged react only to a change of the first baby's id, and drop(1)
                // skips the first value so opening the screen does not clear the filter. Example:
                // ids 4, 4, 7 clear the filter once, when 7 arrives.
                babyRepository.getActiveBabies()
                    .map { babies -> babies.firstOrNull()?.id }
                    .distinctUntilChanged()
                    .drop(1)
                    .collect { selectedFilter.value = null }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that cancelling viewModelScope ends the coroutine
                // instead of being logged as a failure.
                throw e
            } catch (e: Exception) {
                Log.w("HomeViewModel", "active baby reset filter failed", e)
            }
        }

        // Persist dialog state (edit sheet, pending delete) so it survives configuration changes.
        viewModelScope.launch {
            try {
                // drop(1) skips the value a StateFlow replays on collection, so the state just
                // restored is not written back. Every later change is saved.
                dialogState
                    .drop(1)
                    .collect { dialog ->
                        // Enregistre l'état des dialogues en JSON ; efface la clé quand aucun
                        // dialogue n'est ouvert.
                        savedStateHandle[KEY_DIALOG_STATE] =
                            if (dialog.pendingDelete == null && dialog.editingEvent == null) {
                                // With no dialog open the key holds null, and the restore path
                                // above then yields the default DialogState.
                                null
                            } else {
                                // Encoded with the default Json configuration; restore decodes
                                // with ignoreUnknownKeys enabled.
                                Json.encodeToString(DialogState.serializer(), dialog)
                            }
                    }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("HomeViewModel", "dialogState persist failed", e)
            }
        }
    }

    /**
     * Rebuilt whenever any of the five sources emits. Nothing is produced until each source has
     * emitted once, and HomeUiState() is shown meanwhile. Sharing stops STOP_TIMEOUT_MS after the
     * last subscriber leaves.
     */
    val uiState: StateFlow<HomeUiState> = combine(
        headerFlow, mergedFlow, dialogFlow, snoozedUntilMsFlow, bannerFilterAndChrono,
    ) { headerData, mergedData, dialog, snoozedUntilMs, bannerFilterChrono ->
        val banner = bannerFilterChrono.banner
        val filter = bannerFilterChrono.filter
        val chrono = bannerFilterChrono.chrono
        val dismissedKey = bannerFilterChrono.dismissedKey
        val eventsData = mergedData.events
        val merged: List<BabyEvent>
        val timelineRows: List<TimelineRow>

        // Rows are rebuilt here in both branches, so day headers are labelled against the clock's
        // current date at each emission, while recaps stay unfiltered. Example: with Diapers
        // selected, a day with 3 feedings and 2 urines shows only diaper rows, but its header
        // recap still counts 3 feedings.
        if (filter != null) {
            // filter keeps the newest-first order, which buildTimelineRows needs in order to emit
            // one header per day.
            val filtered = mergedData.merged.filter { it.matches(filter) }
            timelineRows = buildTimelineRows(filtered, mergedData.recapsByDate)
            merged = filtered
        } else {
            merged = mergedData.merged
            timelineRows = buildTimelineRows(merged, mergedData.recapsByDate)
        }

        // Indicateur next-step foyer : basé sur la dernière tétée enregistrée. Évalué à chaque
        // émission du combine. Pas de filtre `endTimestamp != null`.
        val nextFeedingHintState = eventsData.feedingEvents.firstOrNull()?.let { latest ->
            when (latest.type) {
                // The reference feeding is the first entry of feedingEvents, in the order the
                // repository returns them; an empty list gives a null hint. A bottle yields
                // LastBottle with its start time.
                FeedingType.BOTTLE -> NextFeedingHintState.LastBottle(lastFeedingStartMs = latest.timestampDebut)
                FeedingType.CHRONO, FeedingType.MANUAL -> {
                    // Suggests the side opposite the reference feeding's start side: a start on
                    // GAUCHE gives NextBreast(DROITE). A feeding with no recorded start side gives
                    // no hint.
                    val next = when (latest.seinDebut) {
                        Sein.GAUCHE -> Sein.DROITE
                        Sein.DROITE -> Sein.GAUCHE
                        null -> null
                    }
                    next?.let { NextFeedingHintState.NextBreast(it, lastFeedingStartMs = latest.timestampDebut) }
                }
            }
        }

        // Derive the active chrono state from the current session, plus the dismissed-pause
        // check for the paused dialog.
        val activeChrono = chrono?.let {
            // Splits the two per-side totals into the active side and the other side. Example:
            // with activeSein DROITE, partialDroiteMs becomes partialActiveSeinMs.
            val partial = if (it.activeSein == Sein.GAUCHE) it.partialGaucheMs else it.partialDroiteMs
            val other = if (it.activeSein == Sein.GAUCHE) it.partialDroiteMs else it.partialGaucheMs
            // A null segmentStartTs is passed on as 0.
            ActiveChrono(
                activeSein = it.activeSein,
                segmentStartMs = it.segmentStartTs ?: 0L,
                partialActiveSeinMs = partial,
                partialInactiveSeinMs = other,
                isPaused = it.isPaused,
                pausedAtTs = it.pausedAtTs,
            )
        }
        // The dialog shows for a paused session until the user dismisses that exact pause. A later
        // pause has a new pausedAtTs, so the pair differs and the dialog shows again. Example:
        // (1000, 5000) is dismissed; pausing again at 9000 gives (1000, 9000), and the dialog
        // re-appears.
        val isPausedDialogVisible = chrono != null && chrono.isPaused &&
            (chrono.sessionStartTs to chrono.pausedAtTs!!) != dismissedKey
        // Resume in the feeding editor needs all of the following: a CHRONO type, a
        // resumeSeinDebut, an end after the start, and no live chrono session. The window is
        // measured from the clock at this emission. Example: a feeding ending at 10:00 is eligible
        // at 10:19, but not at exactly 10:20, because 1,200,000 ms falls outside 0 until the
        // limit. It is never eligible while now is before the end.
        val resumeEligible = (dialog.editingEvent as? EditEventState.Feeding)?.state?.let { es ->
            isFeedingResumable(
                type = es.type,
                seinDebut = es.resumeSeinDebut,
                feedingStartMs = es.originalTimestampMs,
                endTimestampMs = es.endTimestampMs,
                nowMs = clock.millis(),
                hasActiveChronoSession = chrono != null,
            )
        } == true
        // babyEvents is the filtered list, while babyEventsUnfiltered is always the full merged
        // list.
        HomeUiState(
            disclaimerVisible = headerData.disclaimerVisible,
            disclaimerAcknowledging = headerData.disclaimerAcknowledging,
            babyAge = headerData.babyAge,
            babyName = headerData.babyName,
            birthdateMs = headerData.birthdateMs,
            greetingRes = headerData.greetingRes,
            feedingEvents = eventsData.feedingEvents,
            dailyCareEvents = eventsData.dailyCareEvents,
            medicationNotes = eventsData.medicationNotes,
            weightEvents = eventsData.weightEvents,
            babyEvents = merged,
            babyEventsUnfiltered = mergedData.merged,
            timelineRows = timelineRows,
            selectedFilter = filter,
            pendingDelete = dialog.pendingDelete,
            editingEvent = dialog.editingEvent,
            feedingHint = nextFeedingHintState,
            activeChrono = activeChrono,
            pausedResumeDialogVisible = isPausedDialogVisible,
            feedingEditResumeVisible = resumeEligible,
            exactAlarmsBanner = banner,
            exactAlarmBannerSnoozedUntilMs = snoozedUntilMs,
        )
    }.stateIn(
        viewModelScope,
        SharingStarted.WhileSubscribed(STOP_TIMEOUT_MS),
        HomeUiState(),
    )

    // Mutex anti-double-tap sur les actions session (Resume / End) pour éviter
    // les doublons d'INSERT.
    private val isProcessingPausedAction = MutableStateFlow(false)

    // Mutex anti-double-tap pour le bouton "Reprendre" de l'EditFeedingDialog.
    // Séparé de [isProcessingPausedAction].
    internal val isProcessingResumeFeeding = MutableStateFlow(false)

    /**
     * Applies transform to the editing event only and keeps pendingDelete. resumeFeeding uses it
     * to reset isSaving or to close the editor.
     */
    private fun updateEdit(transform: (EditEventState?) -> EditEventState?) {
        dialogState.update { it.copy(editingEvent = transform(it.editingEvent)) }
    }

    fun onDisclaimerAcknowledged() {
        // compareAndSet lets only one tap start the write; further taps return early until a
        // failure resets the flag. On success the flag stays true, and disclaimerVisible then
        // follows the disclaimerSeen preference.
        if (!acknowledging.compareAndSet(false, true)) return
        // Mirrored into the saved state so that recreation keeps the acknowledging flag.
        savedStateHandle[KEY_DISCLAIMER_ACK] = true
        // Persists `medical_disclaimer_seen`. The write is bounded by a 2s timeout;
        // on timeout or failure the optimistic ack is reverted so the user can retry.
        viewModelScope.launch {
            try {
                // withTimeoutOrNull cancels the write after WRITE_TIMEOUT_MS (2000 ms) and returns
                // null. A null result is treated as a timeout.
                val result = kotlinx.coroutines.withTimeoutOrNull(WRITE_TIMEOUT_MS) {
                    DisclaimerSeenSetter(this@HomeViewModel)()
                }
                if (result == null) {
                    android.util.Log.w(
                        "HomeViewModel",
                        "setDisclaimerSeen timed out after 2000ms",
                    )
                    // Reverting both the flow and the saved key lets the user tap again.
                    acknowledging.value = false
                    savedStateHandle[KEY_DISCLAIMER_ACK] = false
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Any other throwable, errors included, reverts the optimistic flag the same way.
                android.util.Log.w("HomeViewModel", "failed to persist medical_disclaimer_seen", e)
                acknowledging.value = false
                savedStateHandle[KEY_DISCLAIMER_ACK] = false
            }
        }
    }

    fun onRequestDeleteEvent(target: BabyEventTarget) {
        val current = dialogState.value
        // Only one delete may be pending: a second request while a confirmation is open is
        // ignored. Opening a confirmation closes any open editor.
        if (current.pendingDelete != null) return
        dialogState.update { it.copy(pendingDelete = target, editingEvent = null) }
    }

    fun onConfirmDelete() {
        // Without a pending target, the call does nothing.
        val target = dialogState.value.pendingDelete ?: return
        // The pending target is cleared before the delete runs, so the dialog closes at once and a
        // repeated confirm finds nothing to delete.
        dialogState.update { it.copy(pendingDelete = null) }
        viewModelScope.launch {
            // Dispatch on the sealed target so the matching repository is reached.
            ConfirmDeleteAction(target, this@HomeViewModel)()
        }
    }

    fun onCancelDelete() {
        dialogState.update { it.copy(pendingDelete = null) }
    }

    /** Toggle the active chip. Tapping the currently-selected chip deactivates
     *  the filter (returns to "All events"); tapping a different chip
     *  switches the active filter to that one. */
    fun onToggleFilter(filter: TimelineFilter) {
        selectedFilter.value = if (selectedFilter.value == filter) null else filter
    }

    /** Resume affordance on the pause banner. Republishes the same session
     *  unpaused with a fresh `resumedAt` marker, then persists it through
     *  [ChronoSessionStore]. A failed save is logged and the in-memory state
     *  is kept; the in-flight guard is cleared in a `finally`. */
    fun onResumePausedSession() {
        // Does nothing while another paused-session action runs, when there is no session, or when
        // the session is not paused.
        if (isProcessingPausedAction.value) return
        val current = chronoSessionManager.activeSession.value ?: return
        if (!current.isPaused) return
        isProcessingPausedAction.value = true
        val nowMs = clock.instant().toEpochMilli()
        // Per-side partial totals carry over unchanged, and the new segment starts at nowMs.
        val updated = current.copy(
            segmentStartTs = nowMs,
            isPaused = false,
            pausedAtTs = null,
        )
        // Published before the store write, so the session shows as running while the save is
        // still pending.
        chronoSessionManager.publish(updated)
        viewModelScope.launch {
            try {
                chronoSessionStore.save(updated)
            } catch (cancellation: kotlinx.coroutines.CancellationException) {
                throw cancellation
            } catch (e: Exception) {
                android.util.Log.w(
                    "HomeViewModel",
                    "onResumePausedSession save failed",
                    e,
                )
            } finally {
                // The guard is released only after the save completes or fails, so resume and end
                // cannot overlap this write.
                isProcessingPausedAction.value = false
            }
        }
    }

    /**
     * Termine la session en pause : insère un FeedingEntity CHRONO avec les durées
     * accumulées et clear le manager.
     *
     * Si l'INSERT échoue, un snackbar d'erreur est envoyé à l'utilisateur, le mutex est
     * libéré et la session active est CONSERVÉE en mémoire et dans DataStore pour permettre
     * un retry. Après un INSERT réussi : `chronoSessionManager.clear()` + `stop(context)`
     * + `chronoSessionStore.clear()` ; un échec sur le store est seulement loggé
     * (la session est déjà en base).
     *
     * Le snackbar utilise le libellé [R.string.feeding_save_error] et non le message de
     * l'exception ; le Throwable est loggé en interne via `Log.w`.
     */
    fun onEndPausedSession() {
        // Same guard and preconditions as onResumePausedSession: no-op while busy, without a
        // session, or when the session is not paused.
        if (isProcessingPausedAction.value) return
        val session = chronoSessionManager.activeSession.value ?: return
        if (!session.isPaused) return
        // Example: 300,000 ms on the left plus 180,000 ms on the right gives 480,000 ms, stored as
        // dureeTotaleMs.
        val dureeTotaleMs = session.partialGaucheMs + session.partialDroiteMs
        if (dureeTotaleMs <= 0L) {
            // Durée totale nulle : la chrono n'a jamais tourné. Le tap Terminer efface
            // juste la session sans enregistrer de `FeedingEntity`.
            isProcessingPausedAction.value = true
            // The guard is set before clearing, so a second tap during the store clear is ignored.
            // The manager, the dismissed key and the service are cleared synchronously, before the
            // launch.
            chronoSessionManager.clear()
            clearDismissedKeyPersisted()
            FeedingChronoService.stop(getApplication<Application>())
            viewModelScope.launch {
                try {
                    chronoSessionStore.clear()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("HomeViewModel", "onEndPausedSession clear (empty) failed", e)
                } finally {
                    isProcessingPausedAction.value = false
                }
            }
            return
        }
        // Sans bébé actif, le feeding ne peut pas être rattaché à un bébé.
        // On garde la session en mémoire et on signale l'erreur.
        val activeBabyId = activeBabiesFlow.value.firstOrNull()?.id
        // No guard is set on this path, so the user can retry at once. The session stays paused in
        // memory and in the store.
        if (activeBabyId == null) {
            viewModelScope.launch {
                _events.send(HomeUiEvent.ShowSnackbar(R.string.feeding_save_error))
            }
            return
        }
        isProcessingPausedAction.value = true
        viewModelScope.launch {
            // Records whether the row reached the database. A later failure while clearing or
            // stopping the service is then only logged, with no save-error snackbar.
            var inserted = false
            try {
                feedingRepository.insert(
                    FeedingEntity(
                        babyId = activeBabyId,
                        timestampDebut = session.sessionStartTs,
                        type = FeedingType.CHRONO,
                        seinDebut = session.seinDebut,
                        dureeGaucheMs = session.partialGaucheMs,
                        dureeDroiteMs = session.partialDroiteMs,
                        dureeTotaleMs = dureeTotaleMs,
                    ),
                )
                inserted = true
                // Succès : clear manager → dismiss flag → stop notification.
                chronoSessionManager.clear()
                // Clearing the dismissed key means the next paused session will show its resume
                // dialog.
                clearDismissedKeyPersisted()
                FeedingChronoService.stop(getApplication<Application>())
                // Le nettoyage du store est en fail-soft : la session est déjà en base.
                try {
                    chronoSessionStore.clear()
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("HomeViewModel", "onEndPausedSession store.clear failed (post-insert)", e)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                Log.w("HomeViewModel", "onEndPausedSession failed", e)
                // Snackbar d'erreur seulement si l'INSERT a échoué ; session conservée pour retry.
                if (!inserted) {
                    // The session is left in place, so ending it can be tried again.
                    _events.send(HomeUiEvent.ShowSnackbar(R.string.feeding_save_error))
                }
            } finally {
                isProcessingPausedAction.value = false
            }
        }
    }

    /**
     * User a tapé "Plus tard" sur le dialog PausedSessionResumeDialog — on enregistre
     * le couple `(sessionStartTs, pausedAtTs)` de **cette** pause.
     */
    fun onDismissPausedResumeDialog() {
        // Re-lecture de l'état courant du manager : sans session en pause,
        // on n'enregistre rien.
        val session = chronoSessionManager.activeSession.value ?: return
        if (!session.isPaused) return
        // Recording this pair hides the paused dialog in uiState until a different
        // (sessionStartTs, pausedAtTs) pair appears.
        markPausedResumeDialogDismissed(sessionStartTs = session.sessionStartTs, pausedAtTs = session.pausedAtTs!!)
    }

    /**
     * Enregistre le memo `(sessionStartTs, pausedAtTs)` dans [dialogDismissedKey] et pose
     * les valeurs correspondantes dans le [savedStateHandle] (clés `paused_dialog_dismissed_*`).
     */
    private fun markPausedResumeDialogDismissed(
        sessionStartTs: Long,
        pausedAtTs: Long,
    ) {
        // The flow updates uiState at once; the two saved keys let the dismissal survive
        // recreation.
        dialogDismissedKey.value = sessionStartTs to pausedAtTs
        savedStateHandle[KEY_DIALOG_DISMISSED_SESSION_START] = sessionStartTs
        savedStateHandle[KEY_DIALOG_DISMISSED_PAUSED_AT] = pausedAtTs
    }

    /**
     * Called after a session ends, so both the flow and the saved keys go back to "nothing
     * dismissed".
     */
    private fun clearDismissedKeyPersisted() {
        dialogDismissedKey.value = null
        savedStateHandle.remove<Long>(KEY_DIALOG_DISMISSED_SESSION_START)
        savedStateHandle.remove<Long>(KEY_DIALOG_DISMISSED_PAUSED_AT)
    }

    /**
     * Bouton "Reprendre" du dialog [EditFeedingDialog] — marque l'état d'édition du feeding
     * comme repris puis lance la reprise.
     */
    fun onResumeFeeding(feedingId: Long) {
        // Mutex anti-double-tap : empêche que deux taps consécutifs sur "Reprendre"
        // déclenchent deux reprises.
        if (isProcessingResumeFeeding.value) return
        // Set before the edit state is patched, so a second tap sees the guard immediately. The
        // finally below releases it whatever resumeFeeding does.
        isProcessingResumeFeeding.value = true

        // L'état d'édition du feeding en cours passe en `isSaving` pendant la reprise.
        dialogState.update {
            val latest = it.editingEvent
            val patched =
                when (latest) {
                    is EditEventState.Feeding ->
                        EditEventState.Feeding(latest.state.copy(isSaving = true))
                    else -> latest
                }
            it.copy(editingEvent = patched)
        }

        // resumeFeeding handles its own failures, so only the guard release is needed here.
        viewModelScope.launch {
            try {
                resumeFeeding(feedingId)
            } finally {
                isProcessingResumeFeeding.value = false
            }
        }
    }

    /**
     * Reconstruit un [ChronoSession] à partir d'un [FeedingEntity] CHRONO en pause.
     *
     * **Inférence de `sein`** :
     *  - Deux durées > 0 → on bascule sur l'autre sein que `seinDebut`.
     *  - Sinon → on reprend sur `seinDebut`.
     *
     * `sessionStartTs` reprend le `timestampDebut` persisté de l'entité et `seinDebut`
     * est conservé sur la session reprise.
     */
    private fun buildResumedSession(entity: FeedingEntity): ChronoSession {
        // The only caller reaches this after isFeedingResumable accepted the entity, which
        // requires a non-null seinDebut.
        val originalSeinDebut = entity.seinDebut!!
        // Example: with seinDebut GAUCHE, 300,000 ms left and 120,000 ms right, the session
        // resumes on DROITE. With the right side at 0, it resumes on GAUCHE.
        val resumedSein =
            when {
                // Both sides > 0: switch to the other side.
                entity.dureeGaucheMs > 0L && entity.dureeDroiteMs > 0L ->
                    if (originalSeinDebut == Sein.GAUCHE) Sein.DROITE else Sein.GAUCHE
                // Otherwise: resume on the starting side.
                else -> originalSeinDebut
            }
        // The original start time and per-side totals carry over, and a new segment starts at the
        // clock's current millis.
        return ChronoSession(
            sessionStartTs = entity.timestampDebut,
            segmentStartTs = clock.millis(),
            activeSein = resumedSein,
            seinDebut = originalSeinDebut,
            partialGaucheMs = entity.dureeGaucheMs,
            partialDroiteMs = entity.dureeDroiteMs,
            isPaused = false,
            pausedAtTs = null,
        )
    }

    /**
     * Reprend une tétée CHRONO enregistrée : la session reconstruite par [buildResumedSession]
     * est persistée puis publiée, la tétée enregistrée est supprimée (elle sera réinsérée à la
     * fin de la session) et l'écran chrono est ouvert.
     */
    private suspend fun resumeFeeding(feedingId: Long) {
        try {
            // The row is read again rather than taken from the editor, so a row deleted or changed
            // meanwhile is judged by what is stored. The end is derived as timestampDebut +
            // dureeTotaleMs, the same formula onStartEditEvent uses.
            val entity = feedingRepository.findById(feedingId)
            // The window is checked again here: the dialog may have stayed open past it.
            val resumable = entity != null && isFeedingResumable(
                type = entity.type,
                seinDebut = entity.seinDebut,
                feedingStartMs = entity.timestampDebut,
                endTimestampMs = entity.timestampDebut + entity.dureeTotaleMs,
                nowMs = clock.millis(),
                hasActiveChronoSession = chronoSessionManager.activeSession.value != null,
            )
            // On refusal the editor stays open, with isSaving reset so its buttons work again.
            if (entity == null || !resumable) {
                updateEdit { (it as? EditEventState.Feeding)?.let { f -> EditEventState.Feeding(f.state.copy(isSaving = false)) } ?: it }
                _events.send(HomeUiEvent.ShowSnackbar(R.string.feeding_history_resume_unavailable))
                return
            }
            // Order of steps: the session is written to the store, the stored feeding is deleted,
            // then the session is published and the service started. Any exception from these
            // steps goes to the catch below, which resets isSaving and shows the resume error.
            val session = buildResumedSession(entity)
            chronoSessionStore.save(session)
            feedingRepository.deleteById(feedingId)
            chronoSessionManager.publish(session)
            FeedingChronoService.start(getApplication<Application>())
            // The editor is closed, then NavigateToFeedingChrono is emitted for the UI.
            updateEdit { null }
            _events.send(HomeUiEvent.NavigateToFeedingChrono)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.w("HomeViewModel", "resumeFeeding failed", e)
            updateEdit { (it as? EditEventState.Feeding)?.let { f -> EditEventState.Feeding(f.state.copy(isSaving = false)) } ?: it }
            _events.send(HomeUiEvent.ShowSnackbar(R.string.feeding_history_resume_error))
        }
    }
    // ---- Edit event ----

    fun onStartEditEvent(event: BabyEvent) {
        // MedicationNote and Weight events return early and leave dialogState unchanged.
        val editState = when (event) {
            is BabyEvent.Feeding -> {
                val e = event.entity
                // A side counts as used when its recorded duration is above zero. These flags
                // pre-check the side boxes.
                val hasLeft = e.dureeGaucheMs > 0L
                val hasRight = e.dureeDroiteMs > 0L
                val debut = e.seinDebut
                // Resolve the starting side from the recorded seinDebut and the per-side durations.
                val resolvedChoice: Sein? = when {
                    // Examples: seinDebut DROITE with both sides used keeps DROITE. seinDebut
                    // DROITE with only the left side used falls through and gives GAUCHE. Both
                    // sides used without a seinDebut gives null plus the preselected error.
                    // Neither side used gives null.
                    debut != null && ((debut == Sein.GAUCHE && hasLeft) || (debut == Sein.DROITE && hasRight)) -> debut
                    hasLeft && !hasRight -> Sein.GAUCHE
                    !hasLeft && hasRight -> Sein.DROITE
                    hasLeft && hasRight -> {
                        // Bi-sein record without a `seinDebut`: pre-fill the error so the user
                        // has to pick a starting side before saving.
                        Log.w(
                            "HomeViewModel",
                            "onStartEditEvent: bi-sein feeding ${e.id} without seinDebut — surfacing seinSelectionError",
                        )
                        null
                    }
                    else -> null
                }
                val preselectedError = if (hasLeft && hasRight && resolvedChoice == null) {
                    R.string.feeding_manual_error_no_sein_selected
                } else null
                // Minutes are shown through formatMinutes, and the volume becomes an empty string
                // when none is stored.
                EditEventState.Feeding(
                    FeedingEditState(
                        feedingId = e.id,
                        type = e.type,
                        volumeMl = e.volumeMl?.toString() ?: "",
                        timestampMs = e.timestampDebut,
                        dureeGaucheMinutes = formatMinutes(e.dureeGaucheMs),
                        dureeDroiteMinutes = formatMinutes(e.dureeDroiteMs),
                        seinGaucheChecked = hasLeft,
                        seinDroiteChecked = hasRight,
                        seinDebut = resolvedChoice,
                        seinSelectionError = preselectedError,
                        // Keep the original end time and starting side for the editor.
                        endTimestampMs = e.timestampDebut + e.dureeTotaleMs,
                        resumeSeinDebut = e.seinDebut,
                    )
                )
            }
            is BabyEvent.Diaper -> {
                val e = event.entity
                EditEventState.Diaper(
                    DiaperEditState(
                        diaperId = e.id,
                        selectedType = e.type,
                        timestampMs = e.occurredAtMs,
                        urineQuantity = e.urineQuantity,
                        stoolQuantity = e.stoolQuantity,
                    )
                )
            }
            is BabyEvent.DailyCare -> {
                val e = event.entity
                EditEventState.DailyCare(
                    DailyCareEditState(careId = e.id, timestampMs = e.occurredAtMs)
                )
            }
            is BabyEvent.MedicationNote, is BabyEvent.Weight -> return
        }
        dialogState.update { it.copy(editingEvent = editState) }
    }

    /**
     * Truncates to whole minutes but shows at least 1 for any positive duration. Examples: 0 gives
     * an empty string, 30,000 ms gives 1, and 150,000 ms gives 2.
     */
    private fun formatMinutes(ms: Long): String {
        if (ms <= 0) return ""
        val min = ms / 60_000L
        return if (min < 1L) "1" else min.toString()
    }

    /**
     * This handler and the field handlers after it do nothing unless the open editor is of their
     * kind. Each one clears the error tied to the field it sets.
     */
    fun onEditSeinSelected(sein: Sein) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                s.copy(editingEvent = EditEventState.Feeding(editing.state.copy(activeSein = sein)))
            } else s
        }
    }

    fun onEditDureeChanged(value: String) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                s.copy(
                    editingEvent = EditEventState.Feeding(
                        editing.state.copy(dureeMinutes = value, dureeError = null)
                    )
                )
            } else s
        }
    }

    fun onEditDureeGaucheChanged(value: String) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                s.copy(editingEvent = EditEventState.Feeding(
                    editing.state.copy(dureeGaucheMinutes = value, dureeGaucheError = null)
                ))
            } else s
        }
    }

    fun onEditDureeDroiteChanged(value: String) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                s.copy(editingEvent = EditEventState.Feeding(
                    editing.state.copy(dureeDroiteMinutes = value, dureeDroiteError = null)
                ))
            } else s
        }
    }

    fun onEditSeinChecked(sein: Sein, checked: Boolean) {
        // Returns the state unchanged when no feeding editor is open.
        dialogState.update { s ->
            val editing = s.editingEvent as? EditEventState.Feeding ?: return@update s
            val fs = editing.state
            val newGauche = if (sein == Sein.GAUCHE) checked else fs.seinGaucheChecked
            val newDroite = if (sein == Sein.DROITE) checked else fs.seinDroiteChecked
            val debut = fs.seinDebut
            // A single checked side wins; with both sides checked, keep seinDebut while its side
            // is still checked, otherwise use the side just toggled.
            val resolvedChoice: Sein? = when {
                // Examples: with both sides checked and seinDebut GAUCHE, unchecking GAUCHE gives
                // DROITE. With both checked and no seinDebut, checking DROITE makes DROITE the
                // start side. Unchecking both gives null.
                newGauche && !newDroite -> Sein.GAUCHE
                !newGauche && newDroite -> Sein.DROITE
                newGauche && newDroite -> when {
                    debut != null && ((debut == Sein.GAUCHE && newGauche) ||
                        (debut == Sein.DROITE && newDroite)) -> debut
                    else -> sein
                }
                else -> null
            }
            // All side and duration errors are cleared, because the checked set they referred to
            // has changed.
            s.copy(editingEvent = EditEventState.Feeding(
                fs.copy(
                    seinGaucheChecked = newGauche,
                    seinDroiteChecked = newDroite,
                    seinDebut = resolvedChoice,
                    seinSelectionError = null,
                    dureeGaucheError = null,
                    dureeDroiteError = null,
                )
            ))
        }
    }

    fun onEditVolumeChanged(value: String) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                s.copy(
                    editingEvent = EditEventState.Feeding(
                        editing.state.copy(volumeMl = value, volumeError = null)
                    )
                )
            } else s
        }
    }

    fun onEditDateSelected(dateMs: Long) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                // The picked millis are read as a UTC calendar date. The kept time of day is taken
                // and recombined in the system default zone, not in clock.zone. Example: a feeding
                // at 14:30 local moved to another picked date stays at 14:30 local on the new day.
                val zone = ZoneId.systemDefault()
                val oldLdt = LocalDateTime.ofInstant(Instant.ofEpochMilli(editing.state.timestampMs), zone)
                val newDate = Instant.ofEpochMilli(dateMs).atZone(ZoneId.of("UTC")).toLocalDate()
                val newTs = DateTimeUtils.combineDateAndTime(newDate, oldLdt.toLocalTime(), zone)
                s.copy(
                    editingEvent = EditEventState.Feeding(
                        editing.state.copy(timestampMs = newTs, timestampError = null)
                    )
                )
            } else s
        }
    }

    fun onEditTimeSelected(hour: Int, minute: Int) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Feeding) {
                val zone = ZoneId.systemDefault()
                val oldLdt = LocalDateTime.ofInstant(Instant.ofEpochMilli(editing.state.timestampMs), zone)
                // LocalTime.of throws DateTimeException if hour is outside 0..23 or minute outside
                // 0..59. Only the time changes; the local date is kept.
                val newTime = LocalTime.of(hour, minute, 0)
                val newTs = DateTimeUtils.combineDateAndTime(oldLdt.toLocalDate(), newTime, zone)
                s.copy(
                    editingEvent = EditEventState.Feeding(
                        editing.state.copy(timestampMs = newTs, timestampError = null)
                    )
                )
            } else s
        }
    }

    /**
     * The chosen type decides at save time which quantities are kept.
     */
    fun onEditDiaperTypeSelected(type: DiaperType) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Diaper) {
                s.copy(
                    editingEvent = EditEventState.Diaper(
                        editing.state.copy(selectedType = type)
                    )
                )
            } else s
        }
    }

    fun onEditDiaperUrineQuantitySelected(q: Int) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Diaper) {
                s.copy(
                    editingEvent = EditEventState.Diaper(
                        editing.state.copy(urineQuantity = q)
                    )
                )
            } else s
        }
    }

    fun onEditDiaperStoolQuantitySelected(q: Int) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Diaper) {
                s.copy(
                    editingEvent = EditEventState.Diaper(
                        editing.state.copy(stoolQuantity = q)
                    )
                )
            } else s
        }
    }

    /**
     * Same date handling as onEditDateSelected, applied to the diaper editor.
     */
    fun onEditDiaperDateSelected(dateMs: Long) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Diaper) {
                val zone = ZoneId.systemDefault()
                val oldLdt = LocalDateTime.ofInstant(Instant.ofEpochMilli(editing.state.timestampMs), zone)
                val newDate = Instant.ofEpochMilli(dateMs).atZone(ZoneId.of("UTC")).toLocalDate()
                val newTs = DateTimeUtils.combineDateAndTime(newDate, oldLdt.toLocalTime(), zone)
                s.copy(
                    editingEvent = EditEventState.Diaper(
                        editing.state.copy(timestampMs = newTs, timestampError = null)
                    )
                )
            } else s
        }
    }

    /**
     * Same as onEditTimeSelected, applied to the diaper editor.
     */
    fun onEditDiaperTimeSelected(hour: Int, minute: Int) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.Diaper) {
                val zone = ZoneId.systemDefault()
                val oldLdt = LocalDateTime.ofInstant(Instant.ofEpochMilli(editing.state.timestampMs), zone)
                val newTime = LocalTime.of(hour, minute, 0)
                val newTs = DateTimeUtils.combineDateAndTime(oldLdt.toLocalDate(), newTime, zone)
                s.copy(
                    editingEvent = EditEventState.Diaper(
                        editing.state.copy(timestampMs = newTs, timestampError = null)
                    )
                )
            } else s
        }
    }

    /**
     * The daily-care editor edits only the time, and its state has no timestamp error to clear.
     */
    fun onEditCareTimeSelected(hour: Int, minute: Int) {
        dialogState.update { s ->
            val editing = s.editingEvent
            if (editing is EditEventState.DailyCare) {
                val zone = ZoneId.systemDefault()
                val oldLdt = LocalDateTime.ofInstant(Instant.ofEpochMilli(editing.state.timestampMs), zone)
                val newTime = LocalTime.of(hour, minute, 0)
                val newTs = DateTimeUtils.combineDateAndTime(oldLdt.toLocalDate(), newTime, zone)
                s.copy(
                    editingEvent = EditEventState.DailyCare(
                        editing.state.copy(timestampMs = newTs)
                    )
                )
            } else s
        }
    }

    /**
     * An unchanged timestamp always passes, even if it is in the future or before birth. Otherwise
     * the future check comes first, and a null birthdate skips the birth check. Example: with a
     * birth at 1,000 ms, an edited ts of 500 gives before_birthdate.
     */
    private fun validateEditTimestamp(ts: Long, originalTs: Long, birthdateMs: Long?): Int? = when {
        ts == originalTs -> null
        ts > clock.instant().toEpochMilli() -> R.string.diaper_form_error_future_timestamp
        birthdateMs != null && ts < birthdateMs -> R.string.diaper_form_error_before_birthdate
        else -> null
    }

    fun onSaveEdit() {
        // Dispatches on the editor kind; with no editor open, it does nothing.
        val editing = dialogState.value.editingEvent ?: return
        when (editing) {
            is EditEventState.Feeding -> saveFeedingEdit(editing.state)
            is EditEventState.Diaper -> saveDiaperEdit(editing.state)
            is EditEventState.DailyCare -> saveDailyCareEdit(editing.state)
        }
    }

    private inline fun updateDialogState(crossinline transform: DialogState.() -> DialogState) {
        dialogState.update { it.transform() }
    }

    private fun saveFeedingEdit(state: FeedingEditState) {
        // A save already in progress blocks a second one.
        if (state.isSaving) return
        // The birthdate comes from the current first active baby, read synchronously from the
        // eagerly shared flow.
        val baby = activeBabiesFlow.value.firstOrNull()
        val birthdateMs = baby?.birthdateMs
        val tsError = validateEditTimestamp(state.timestampMs, state.originalTimestampMs, birthdateMs)
        // Validation errors are written into the editor state and the save stops. isSaving is not
        // set, so the user can correct the fields and retry.
        if (tsError != null) {
            updateDialogState {
                copy(
                    editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                        EditEventState.Feeding(evt.state.copy(timestampError = tsError))
                    } ?: editingEvent
                )
            }
            return
        }
        when (state.type) {
            FeedingType.BOTTLE -> {
                // A blank or non-numeric volume parses to 0 and fails the same as 0 or a negative
                // number: "abc", "" and "0" all set volumeError.
                if ((state.volumeMl.toIntOrNull() ?: 0) <= 0) {
                    updateDialogState {
                        copy(
                            editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                                EditEventState.Feeding(
                                    evt.state.copy(volumeError = R.string.feeding_form_error_volume_required)
                                )
                            } ?: editingEvent
                        )
                    }
                    return
                }
            }
            else -> {
                // Every type other than BOTTLE needs at least one side checked.
                if (!state.seinGaucheChecked && !state.seinDroiteChecked) {
                    updateDialogState {
                        copy(
                            editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                                EditEventState.Feeding(
                                    evt.state.copy(seinSelectionError = R.string.feeding_manual_error_no_sein_selected)
                                )
                            } ?: editingEvent
                        )
                    }
                    return
                }
                val gauche = if (state.seinGaucheChecked) {
                    state.dureeGaucheMinutes.toLongOrNull() ?: 0L
                } else {
                    0L
                }
                val droite = if (state.seinDroiteChecked) {
                    state.dureeDroiteMinutes.toLongOrNull() ?: 0L
                } else {
                    0L
                }
                // Both side checks run before returning, so both duration errors can show
                // together.
                var hasError = false
                if (state.seinGaucheChecked && gauche <= 0) {
                    updateDialogState {
                        copy(
                            editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                                EditEventState.Feeding(
                                    evt.state.copy(dureeGaucheError = R.string.feeding_form_error_duration_required)
                                )
                            } ?: editingEvent
                        )
                    }
                    hasError = true
                }
                if (state.seinDroiteChecked && droite <= 0) {
                    updateDialogState {
                        copy(
                            editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                                EditEventState.Feeding(
                                    evt.state.copy(dureeDroiteError = R.string.feeding_form_error_duration_required)
                                )
                            } ?: editingEvent
                        )
                    }
                    hasError = true
                }
                if (hasError) return
            }
        }

        // isSaving is set before the launch, so a second tap is stopped by the check at the top.
        updateDialogState {
            copy(
                editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                    EditEventState.Feeding(evt.state.copy(isSaving = true))
                } ?: editingEvent
            )
        }
        viewModelScope.launch {
            try {
                // first() takes the current list for the first active baby, so a feeding that
                // belongs to another baby, or one that was deleted, is not found.
                val current = feedingEventsFlow.first().find { it.id == state.feedingId }
                if (current == null) {
                    // Absent des bébés actifs : distinguer un changement de bébé d'un événement disparu
                    val fallbackRes = if (feedingRepository.findById(state.feedingId) != null) {
                        R.string.history_edit_baby_changed
                    } else {
                        R.string.feeding_history_update_error
                    }
                    _events.send(HomeUiEvent.ShowSnackbar(fallbackRes))
                    updateDialogState { copy(editingEvent = null) }
                    return@launch
                }
                // If the editor was closed or switched to another feeding while the lookup ran,
                // the result is dropped without writing.
                val currentEditingFeeding = dialogState.value.editingEvent as? EditEventState.Feeding
                if (currentEditingFeeding?.state?.feedingId != state.feedingId) return@launch
                val updated = when (state.type) {
                    // Bottle edits change only the start time and the volume; every other stored
                    // field is kept by copy.
                    FeedingType.BOTTLE -> current.copy(
                        timestampDebut = state.timestampMs,
                        volumeMl = state.volumeMl.toIntOrNull()
                    )
                    else -> {
                        // Minutes become ms: "12" gives 720,000. An unchecked side is stored as 0,
                        // and the total is the sum of both sides.
                        val gauche = if (state.seinGaucheChecked) {
                            (state.dureeGaucheMinutes.toLongOrNull() ?: 0) * 60_000L
                        } else {
                            0L
                        }
                        val droite = if (state.seinDroiteChecked) {
                            (state.dureeDroiteMinutes.toLongOrNull() ?: 0) * 60_000L
                        } else {
                            0L
                        }
                        val seinDebut = state.seinDebut
                        if (seinDebut == null) {
                            android.util.Log.w(
                                "HomeViewModel",
                                "saveFeedingEdit: seinDebut null but a sein is checked — " +
                                    "invariant violation, surfacing as seinSelectionError"
                            )
                            updateDialogState {
                                copy(
                                    editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                                        EditEventState.Feeding(
                                            evt.state.copy(
                                                isSaving = false,
                                                seinSelectionError = R.string.feeding_manual_error_no_sein_selected
                                            )
                                        )
                                    } ?: editingEvent
                                )
                            }
                            return@launch
                        }
                        // The total is recomputed from the edited sides and replaces the stored
                        // total.
                        current.copy(
                            timestampDebut = state.timestampMs,
                            dureeGaucheMs = gauche,
                            dureeDroiteMs = droite,
                            dureeTotaleMs = gauche + droite,
                            seinDebut = seinDebut
                        )
                    }
                }
                feedingRepository.update(updated)
                // On success the editor closes, then FeedingUpdated is emitted.
                updateDialogState { copy(editingEvent = null) }
                _events.send(HomeUiEvent.FeedingUpdated)
            } catch (e: CancellationException) {
                // Laisser la coroutine s'annuler proprement
                throw e
            } catch (e: Exception) {
                // On failure the editor stays open with isSaving reset, so the user can retry.
                updateDialogState {
                    copy(
                        editingEvent = (editingEvent as? EditEventState.Feeding)?.let { evt ->
                            EditEventState.Feeding(evt.state.copy(isSaving = false))
                        } ?: editingEvent
                    )
                }
                _events.send(HomeUiEvent.ShowSnackbar(R.string.feeding_history_update_error))
            }
        }
    }

    private fun saveDiaperEdit(state: DiaperEditState) {
        if (state.isSaving) return
        val baby = activeBabiesFlow.value.firstOrNull()
        val babyBirthdateMs = baby?.birthdateMs
        // Same timestamp rule as feeding edits; the diaper editor has no other field validation
        // here.
        val timestampError = validateEditTimestamp(
            state.timestampMs,
            state.originalTimestampMs,
            babyBirthdateMs
        )
        if (timestampError != null) {
            dialogState.update { current ->
                val editing = current.editingEvent
                current.copy(
                    editingEvent = if (editing is EditEventState.Diaper) {
                        EditEventState.Diaper(editing.state.copy(timestampError = timestampError, isSaving = false))
                    } else {
                        editing
                    }
                )
            }
            return
        }
        // isSaving blocks repeated saves until the launch below finishes.
        dialogState.update { current ->
            val editing = current.editingEvent
            current.copy(
                editingEvent = if (editing is EditEventState.Diaper) {
                    EditEventState.Diaper(editing.state.copy(isSaving = true))
                } else {
                    editing
                }
            )
        }

        viewModelScope.launch {
            try {
                // Searches the current list for the first active baby, as saveFeedingEdit does.
                val current = diaperEventsFlow.first().firstOrNull { it.id == state.diaperId }
                if (current == null) {
                    // The diaper still exists but no longer belongs to the active baby.
                    val missingMsgRes = if (diaperRepository.findById(state.diaperId) != null) {
                        R.string.history_edit_baby_changed
                    } else {
                        R.string.diaper_history_update_error
                    }
                    _events.send(HomeUiEvent.ShowSnackbar(missingMsgRes))
                    dialogState.update { it.copy(editingEvent = null) }
                    return@launch
                }

                val editingState = dialogState.value.editingEvent
                // The write is skipped if the editor was closed or switched to another diaper
                // while the lookup ran.
                if (editingState !is EditEventState.Diaper ||
                    editingState.state.diaperId != state.diaperId) return@launch
                // Quantities follow the chosen type. Example: switching from BOTH to STOOL stores
                // a null urineQuantity and keeps stoolQuantity.
                val newUrine = when (state.selectedType) {
                    DiaperType.URINE, DiaperType.BOTH -> state.urineQuantity
                    else -> null
                }
                val newStool = when (state.selectedType) {
                    DiaperType.STOOL, DiaperType.BOTH -> state.stoolQuantity
                    else -> null
                }

                diaperRepository.update(
                    current.copy(
                        occurredAtMs = state.timestampMs,
                        type = state.selectedType,
                        urineQuantity = newUrine,
                        stoolQuantity = newStool
                    )
                )
                dialogState.update { it.copy(editingEvent = null) }
                _events.send(HomeUiEvent.DiaperUpdated)
            } catch (e: CancellationException) { throw e
            } catch (_: Exception) {
                dialogState.update { current ->
                    val editing = current.editingEvent
                    current.copy(
                        editingEvent = if (editing is EditEventState.Diaper) {
                            EditEventState.Diaper(editing.state.copy(isSaving = false))
                        } else {
                            editing
                        }
                    )
                }
                _events.send(HomeUiEvent.ShowSnackbar(R.string.diaper_history_update_error))
            }
        }
    }

    private fun saveDailyCareEdit(state: DailyCareEditState) {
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
                // Zero rows updated is handled like a failure: the editor stays open with isSaving
                // reset.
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
                    // On success the event is sent before the editor closes, the reverse of the
                    // feeding and diaper paths.
                    _events.send(HomeUiEvent.DailyCareUpdated)
                    dialogState.update { it.copy(editingEvent = null) }
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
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
        // The daily-care category flag comes from the eagerly collected preference.
        val shouldShow = shouldShowExactAlarmNudge(state, notificationsEnabled, dailyCareCategoryEnabledFlow.value)
        // The banner is shown only when snoozedUntilMs is not after nowMs. Example: a snooze set
        // at T stores T + 604,800,000, and the banner may show again from that instant. A value of
        // 0 counts as never snoozed.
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
        // Hiding does not wait for the write. If the write fails, the banner is hidden now but not
        // snoozed, so a later refresh with the stored value can show it again.
        _exactAlarmsBannerFlow.value = BannerVisibility.Hidden
        viewModelScope.launch {
            try {
                // SNOOZE_DURATION_MS is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
                userPreferencesRepository.snoozeExactAlarmBanner(nowMs + SNOOZE_DURATION_MS)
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
        // No preference is written, so the next refreshExactAlarmsState call can show the banner
        // again.
        _exactAlarmsBannerFlow.value = BannerVisibility.Hidden
    }

    /**
     * Hides the banner immediately and emits the [HomeUiEvent.ShowSnackbar] one-shot telling
     * the user that exact alarms are already granted.
     */
    fun onExactAlarmAlreadyGranted() {
        _exactAlarmsBannerFlow.value = BannerVisibility.Hidden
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
        // Expects events grouped by date, newest first, as mergeAndSortTimeline produces them. A
        // header is added whenever an event's date differs from the previous event's, so events of
        // the same day spread apart would get repeated headers.
        if (filtered.isEmpty()) return emptyList()
        val zone = clock.zone
        val today = LocalDate.now(clock)
        // The initial capacity leaves room for eight headers beyond the events; the list grows
        // past that if needed.
        val out = ArrayList<TimelineRow>(filtered.size + 8) // header per day + events
        var lastDate: LocalDate? = null
        for (e in filtered) {
            val rawDate = LocalDate.ofInstant(Instant.ofEpochMilli(e.timestampMs), zone)
            // Example: events at today 09:00, today 07:00 and yesterday 22:00 give Header(today),
            // two events, Header(yesterday), one event. An event dated tomorrow is placed under
            // today.
            val effectiveDate = if (rawDate.isAfter(today)) today else rawDate
            if (effectiveDate != lastDate) {
                // A day with only care, medication or weight events has no recap entry and gets
                // zero counts.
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

    /**
     * Value type for bannerFilterAndChrono; uiState reads it field by field.
     */
    internal data class BannerFilterChronoDismiss(
        val banner: BannerVisibility,
        val filter: TimelineFilter?,
        val chrono: ChronoSession?,
        val dismissedKey: Pair<Long, Long>?,
    )

    /**
     * Fusionne les événements du bébé en une timeline. Newest first; events with the same
     * timestamp are ordered by ascending [typeOrdinal], then by higher id first.
     */
    private fun mergeAndSortTimeline(
        feedingEvents: List<FeedingEntity>,
        diaperEvents: List<DiaperEntity>,
        dailyCareEvents: List<DailyCareEntity>,
        careKinds: List<CareKindEntity>,
        weightEvents: List<WeightEntity>,
        medicationNotes: List<MedicationNoteEntity>,
    ): List<BabyEvent> {
        // Only custom kinds with a label neither null, empty nor whitespace are kept in this map,
        // so other events get a null label.
        val customLabelsByKindId = careKinds
            .filter { it.isCustom && !it.customLabel.isNullOrBlank() }
            .associate { it.id to it.customLabel!! }
        /**
         * Ties on timestamp: a feeding and a diaper at the same ms put the feeding first (ordinal
         * 0 before 1). Two feedings at the same ms put the higher id first.
         */
        return (feedingEvents.map { BabyEvent.Feeding(it) } +
            diaperEvents.map { BabyEvent.Diaper(it) } +
            dailyCareEvents.map { careEvent ->
                BabyEvent.DailyCare(
                    careEvent,
                    customLabelsByKindId[careEvent.careKindId],
                )
            } +
            medicationNotes.map { BabyEvent.MedicationNote(it) } +
            weightEvents.map { BabyEvent.Weight(it) })
            .sortedWith(
                compareByDescending<BabyEvent> { it.timestampMs }
                    .thenBy { typeOrdinal(it) }
                    .thenByDescending { it.id },
            )
    }

    /**
     * Compte par jour les tétées, urines et selles. Only feedings and diapers are counted; the
     * other lists are accepted for symmetry with [mergeAndSortTimeline].
     */
    @Suppress("UNUSED_PARAMETER")
    private fun buildDayRecaps(
        feedingEvents: List<FeedingEntity>,
        diaperEvents: List<DiaperEntity>,
        dailyCareEvents: List<DailyCareEntity>,
        careKinds: List<CareKindEntity>,
        weightEvents: List<WeightEntity>,
    ): Map<LocalDate, DayRecap> {
        // Days are keyed the same way buildTimelineRows keys them (clock.zone, future dates folded
        // to today), so each header finds its recap.
        val zone = clock.zone
        val today = LocalDate.now(clock)
        // Days are cut in the clock's time zone.
        val eventsByDay = (feedingEvents.map { BabyEvent.Feeding(it) } + diaperEvents.map { BabyEvent.Diaper(it) })
            .groupBy { event ->
                val day = Instant.ofEpochMilli(event.timestampMs).atZone(zone).toLocalDate()
                // Un horodatage postérieur à aujourd'hui est rattaché à aujourd'hui.
                if (day.isAfter(today)) today else day
            }
        // Only days with at least one feeding or diaper get an entry.
        return eventsByDay.mapValues { (_, dayEvents) ->
            var feedings = 0
            var stools = 0
            var urines = 0
            for (e in dayEvents) {
                when (e) {
                    is BabyEvent.Feeding -> feedings++
                    is BabyEvent.Diaper -> when (e.entity.type) {
                        // BOTH adds to both tallies, so one STOOL plus one BOTH gives stools 2
                        // and urines 1.
                        DiaperType.STOOL -> stools++
                        DiaperType.URINE -> urines++
                        DiaperType.BOTH -> {
                            stools++
                            urines++
                        }
                    }
                    else -> Unit
                }
            }
            // Argument order is feedings, urines, stools.
            DayRecap(feedings, urines, stools)
        }
    }
    // ---- Companion, state holders ----

    companion object {
        fun computeGreeting(clock: Clock): Int {
            // Hour in the clock's zone: 0–5 gives night, 6–18 day, 19–21 evening, and 22–23 night.
            val hour = LocalDateTime.now(clock).hour
            return when {
                hour < 6 -> R.string.home_greeting_night
                hour < 19 -> R.string.home_greeting_day
                hour < 22 -> R.string.home_greeting_evening
                else -> R.string.home_greeting_night
            }
        }

        fun computeAge(birthDateEpochMillis: Long, clock: Clock): BabyAgeDisplay {
            val zone = clock.zone
            val birthDate = Instant.ofEpochMilli(birthDateEpochMillis).atZone(zone).toLocalDate()
            val today = LocalDate.now(clock)
            // Whole calendar days in the clock's zone, floored at 0 so that a future birthdate
            // shows 0 days.
            val totalDays = ChronoUnit.DAYS.between(birthDate, today).coerceAtLeast(0)
            return when {
                totalDays <= 30 -> BabyAgeDisplay(
                    value = totalDays.toInt(),
                    unit = AgeUnit.DAYS,
                )
                totalDays <= 55 -> {
                    // Example: 45 days gives 6 weeks and 3 days; 55 days gives 7 weeks and 6 days.
                    val weeks = totalDays / 7
                    val remainingDays = totalDays % 7
                    BabyAgeDisplay(
                        value = weeks.toInt(),
                        unit = AgeUnit.WEEKS,
                        rest = remainingDays.toInt(),
                    )
                }
                else -> {
                    // Whole calendar months, then the days left since the last month anniversary.
                    // Example: born 1 March, today 30 May: 2 months, anniversary 1 May, 29 days
                    // left = 4 weeks, shown as 3 months. With 20 days left it would be 2 months
                    // and 2 weeks.
                    val months = ChronoUnit.MONTHS.between(birthDate, today)
                    val afterMonths = birthDate.plusMonths(months)
                    val remainingDays = ChronoUnit.DAYS.between(afterMonths, today)
                    val remainingWeeks = remainingDays / 7
                    // Four or more leftover weeks round up to the next full month.
                    if (remainingWeeks >= 4) {
                        BabyAgeDisplay(value = (months + 1).toInt(), unit = AgeUnit.MONTHS)
                    } else {
                        BabyAgeDisplay(
                            value = months.toInt(),
                            unit = AgeUnit.MONTHS,
                            rest = remainingWeeks.toInt(),
                        )
                    }
                }
            }
        }

        // Builds the ViewModel with the container's dependencies and a SavedStateHandle.
        fun factory(application: BabyMonitoApplication): ViewModelProvider.Factory =
            HomeViewModelFactory(application)
    }

    /**
     * Serialized into SavedStateHandle on every change. Changing its fields, or the edit-state
     * classes, decides whether saved JSON still decodes; a decode failure resets to this default.
     */
    @Serializable
    data class DialogState(
        val pendingDelete: BabyEventTarget? = null,
        val editingEvent: EditEventState? = null,
    )

    /**
     * Holds the six lists from eventsFlow. Structural equality lets distinctUntilChanged on
     * mergedFlow compare results.
     */
    internal data class EventsData(
        val feedingEvents: List<FeedingEntity>,
        val diaperEvents: List<DiaperEntity>,
        val dailyCareEvents: List<DailyCareEntity>,
        val careKinds: List<CareKindEntity>,
        val medicationNotes: List<MedicationNoteEntity>,
        val weightEvents: List<WeightEntity>,
    )


    // Intermediate holder for the six header-related fields.
    private data class HeaderData(
        val disclaimerVisible: Boolean,
        val disclaimerAcknowledging: Boolean,
        val babyAge: BabyAgeDisplay?,
        val babyName: String?,
        val birthdateMs: Long?,
        val greetingRes: Int,
    )

    /**
     * Output of mergedFlow; equal contents compare equal, which distinctUntilChanged relies on.
     */
    internal data class MergedData(
        val events: EventsData,
        val merged: List<BabyEvent>,
        val timelineRows: List<TimelineRow>,
        val recapsByDate: Map<LocalDate, DayRecap>,
    )

}
