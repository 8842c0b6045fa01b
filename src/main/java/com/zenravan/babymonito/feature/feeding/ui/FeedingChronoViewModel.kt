package com.zenravan.babymonito.feature.feeding.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.feeding.data.ChronoSession
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionManager
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionStore
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingRepository
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.feeding.notification.FeedingChronoService
import java.time.Clock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel du chronomètre de tétée — gère le cycle IDLE → RUNNING ↔ PAUSED → save.
 *
 * Invariant SavedStateHandle : tout timestamp époch (`session_start_ts`,
 * `segment_start_ts`, `chrono_paused_at_ts`) survit au process death. L'elapsed en cours est
 * recalculé via un ticker 1Hz qui s'appuie sur `segment_start_ts` comme seule source de vérité.
 *
 * Émission `_events` : [Channel] bufferisé, exposé via `receiveAsFlow` (navigation retour,
 * snackbar d'erreur de sauvegarde).
 */
class FeedingChronoViewModel(
    application: Application,
    private val babyRepository: BabyRepository,
    private val feedingRepository: FeedingRepository,
    private val savedStateHandle: SavedStateHandle,
    private val sessionManager: ChronoSessionManager,
    private val chronoSessionStore: ChronoSessionStore,
    private val clock: Clock = Clock.systemDefaultZone(),
    /**
     * Scope used for the store wipe in [clearSavedState]; falls back to `viewModelScope`
     * when null.
     */
    private val applicationScope: CoroutineScope? = null,
) : AndroidViewModel(application) {

    private val _uiState = MutableStateFlow(FeedingChronoUiState())
    val uiState: StateFlow<FeedingChronoUiState> = _uiState.asStateFlow()

    /**
     * With a buffered channel, send suspends only when the buffer is full. receiveAsFlow hands
     * each event to one collector, once.
     */
    private val _events = Channel<FeedingChronoUiEvent>(Channel.BUFFERED)
    val events: Flow<FeedingChronoUiEvent> = _events.receiveAsFlow()

    private var activeBaby: BabyEntity? = null
    private var tickerJob: Job? = null
    private var seinDebutSession: Sein = Sein.GAUCHE
    /**
     * Set to `true` via [onSeinSelected]; while true, the IDLE auto-inference in [init]
     * does not override the user's manual selection.
     */
    private var seinManuallySelected: Boolean = false

    /**
     * Wall-clock anchor of the running session (epoch ms). Set in [onStart] or
     * [restoreFromConsumed], and rehydrated in [init] when [KEY_RUNNING] is found in
     * [savedStateHandle]. Read by [onStop] to build the persisted [FeedingEntity].
     */
    private var sessionStartTimestampMs: Long = 0L

    /**
     * The SavedStateHandle restore runs synchronously, before either launched coroutine runs.
     */
    init {
        val processDeathRunning = savedStateHandle.get<Boolean>(KEY_RUNNING) ?: false
        seinManuallySelected = savedStateHandle.get<Boolean>(KEY_SEIN_MANUALLY_SELECTED) ?: false

        if (processDeathRunning) {
            val partialG = savedStateHandle.get<Long>(KEY_PARTIAL_G) ?: 0L
            val partialD = savedStateHandle.get<Long>(KEY_PARTIAL_D) ?: 0L
            val activeSeinName = savedStateHandle.get<String>(KEY_ACTIVE_SEIN)
            val seinDebutName = savedStateHandle.get<String>(KEY_SEIN_DEBUT)
            sessionStartTimestampMs = savedStateHandle.get<Long>(KEY_SESSION_START) ?: 0L
            // A missing or unknown enum name falls back to GAUCHE instead of throwing.
            seinDebutSession = seinDebutName
                ?.let { runCatching { Sein.valueOf(it) }.getOrNull() }
                ?: Sein.GAUCHE
            val restoredSein = activeSeinName
                ?.let { runCatching { Sein.valueOf(it) }.getOrNull() }
                ?: Sein.GAUCHE

            val isPausedFlag = savedStateHandle.get<Boolean>(KEY_PAUSED) == true
            if (isPausedFlag) {
                // PAUSED state survives a process death. We don't restart the ticker
                // (elapsed must not advance) and we don't bump segment_start_ts.
                _uiState.update {
                    it.copy(
                        chronoState = ChronoState.PAUSED,
                        activeSein = restoredSein,
                        partialGaucheMs = partialG,
                        partialDroiteMs = partialD,
                        liveActiveMs = 0L,
                        isLoading = false,
                    )
                }
                // Republish the restored PAUSED state to ChronoSessionManager.
                publishActiveSessionToManager()
            } else {
                val segmentStart = savedStateHandle.get<Long>(KEY_SEGMENT_START) ?: 0L
                val nowMs = clock.instant().toEpochMilli()
                // Guards against a clock set backwards: start 1,500 and now 1,000 give 0 rather
                // than -500.
                val elapsedInSegment = (nowMs - segmentStart).coerceAtLeast(0L)
                _uiState.update {
                    it.copy(
                        chronoState = ChronoState.RUNNING,
                        activeSein = restoredSein,
                        partialGaucheMs = partialG,
                        partialDroiteMs = partialD,
                        liveActiveMs = elapsedInSegment,
                        isLoading = false,
                    )
                }
                startTicker()
                // Republish the restored RUNNING state.
                publishActiveSessionToManager()
            }
        }

        viewModelScope.launch {
            // Only the first emission and the first active baby are used. With no baby, activeBaby
            // stays null and onStop refuses to save.
            val baby = babyRepository.getActiveBabies().first().firstOrNull()
            activeBaby = baby

            // ChronoSessionManager restore path
            if (processDeathRunning) return@launch

            // Wait for ChronoSessionManager to be hydrated before consume().
            sessionManager.isHydrated.first { it }

            val consumedSession = sessionManager.consume()
            if (consumedSession != null) {
                restoreFromConsumed(consumedSession)
                return@launch
            }

            val lastFeeding = baby?.let {
                feedingRepository.getLatestForBaby(it.id)
            }
            // Alternance auto inference. Only applied while the user has NOT yet picked a
            // sein explicitly; once [onSeinSelected] has fired, this update only clears
            // the loading flag so a manual selection is never clobbered.
            val autoInferredSein = when (lastFeeding?.seinDebut) {
                Sein.GAUCHE -> Sein.DROITE
                Sein.DROITE -> Sein.GAUCHE
                // With no earlier feeding, the session starts on GAUCHE.
                null -> Sein.GAUCHE
            }
            _uiState.update {
                // The active-baby query can return after the user has already started. Clearing
                // only the loading flag keeps this late update from touching the side of a running
                // or paused session.
                if (it.chronoState != ChronoState.IDLE) return@update it.copy(isLoading = false)
                if (seinManuallySelected) it.copy(isLoading = false)
                else it.copy(activeSein = autoInferredSein, isLoading = false)
            }
        }

        // Runs for the ViewModel's lifetime and checks every session pushed to the manager against
        // local state.
        viewModelScope.launch {
            // Reconcile with sessions published to the manager from elsewhere.
            sessionManager.activeSession.collect { received ->
                reconcileFromExternal(received)
            }
        }
    }

    /**
     * Reconcile this VM's in-memory [_uiState] with a session pushed by an
     * external actor through [ChronoSessionManager].
     *
     * Branches:
     *   - null received: silent no-op.
     *   - isLoading or IDLE local state: silent no-op (the initial
     *     restoreFromConsumed owns this case).
     *   - Pause-detection (received.isPaused && state == RUNNING):
     *     adopt the received partials, persist, stop ticker.
     *   - Resume-detection (received.isPaused.not() && state == PAUSED):
     *     re-emit segmentStartTs, persist, start ticker.
     *   - ChangeSein detection (sein diff): mirror the cum partials +
     *     activeSein without touching the ticker.
     */
    private fun reconcileFromExternal(received: ChronoSession?) {
        received ?: return
        val current = _uiState.value
        // Before loading ends, or in IDLE, external sessions are ignored; the initial restore
        // decides the state.
        if (current.isLoading || current.chronoState == ChronoState.IDLE) return

        val localIsPaused = current.chronoState == ChronoState.PAUSED
        val receivedIsRunning = !received.isPaused

        // Pause transition: local RUNNING, received PAUSED
        if (!localIsPaused && received.isPaused) {
            applyExternalPause(received)
            return
        }

        // Resume transition: local PAUSED, received RUNNING
        if (localIsPaused && receivedIsRunning) {
            applyExternalResume(received)
            return
        }

        // ChangeSein transition: same run state, sein diff
        if (received.activeSein != current.activeSein) {
            applyExternalChangeSein(received)
        }
    }

    /** Apply an external pause from the manager. */
    private fun applyExternalPause(received: ChronoSession) {
        // Stop ticker: we no longer want to advance the elapsed counter.
        stopTicker()
        // Persist the received partials into savedStateHandle as-is.
        savedStateHandle[KEY_PARTIAL_G] = received.partialGaucheMs
        savedStateHandle[KEY_PARTIAL_D] = received.partialDroiteMs
        savedStateHandle[KEY_SEGMENT_START] = 0L
        savedStateHandle[KEY_PAUSED] = true
        // With a null pausedAtTs the key keeps its earlier value, or stays absent. A later publish
        // in paused state is skipped while the key is absent.
        received.pausedAtTs?.let { savedStateHandle[KEY_PAUSED_AT_TS] = it }
        _uiState.update {
            it.copy(
                chronoState = ChronoState.PAUSED,
                activeSein = received.activeSein,
                partialGaucheMs = received.partialGaucheMs,
                partialDroiteMs = received.partialDroiteMs,
                liveActiveMs = 0L,
            )
        }
    }

    /** Apply an external resume from the manager. */
    private fun applyExternalResume(received: ChronoSession) {
        // A received session without segmentStartTs starts the new segment now.
        val newSegmentStart = received.segmentStartTs ?: clock.instant().toEpochMilli()
        savedStateHandle[KEY_SEGMENT_START] = newSegmentStart
        savedStateHandle[KEY_PAUSED] = false
        savedStateHandle.remove<Long>(KEY_PAUSED_AT_TS)
        // Trust the received counters as-is and reset the
        // local segmentElapsed (liveActiveMs) accumulator.
        _uiState.update {
            it.copy(
                chronoState = ChronoState.RUNNING,
                activeSein = received.activeSein,
                partialGaucheMs = received.partialGaucheMs,
                partialDroiteMs = received.partialDroiteMs,
                liveActiveMs = 0L,
            )
        }
        startTicker()
    }

    /** Apply an external alternance from the manager. */
    private fun applyExternalChangeSein(received: ChronoSession) {
        savedStateHandle[KEY_PARTIAL_G] = received.partialGaucheMs
        savedStateHandle[KEY_PARTIAL_D] = received.partialDroiteMs
        savedStateHandle[KEY_ACTIVE_SEIN] = received.activeSein.name
        // A paused session keeps segment start at 0, which keeps the ticker stopped.
        if (!received.isPaused) received.segmentStartTs?.let { savedStateHandle[KEY_SEGMENT_START] = it }
        _uiState.update {
            it.copy(
                activeSein = received.activeSein,
                partialGaucheMs = received.partialGaucheMs,
                partialDroiteMs = received.partialDroiteMs,
            )
        }
    }

    /**
     * Restauration d'une session consommée depuis [ChronoSessionManager], pour le cas Running
     * (mid-segment) comme pour le cas Paused :
     *
     *   - **Running mid-segment** (consumed.isPaused = false) : on reprend le `segment_start_ts`
     *     de la session, on recalcule l'elapsed du segment en cours et on relance le ticker.
     *   - **Paused** (consumed.isPaused = true) : on rehydrate avec `chrono_paused = true` +
     *     `chrono_paused_at_ts = consumed.pausedAtTs` + `segment_start_ts = 0`. La VM restaure le
     *     partial cumulatif sans démarrer de ticker.
     */
    private fun restoreFromConsumed(restored: ChronoSession) {
        sessionStartTimestampMs = restored.sessionStartTs
        seinDebutSession = restored.seinDebut
        // KEY_RUNNING is set so that after a later process death init restores from
        // SavedStateHandle and does not consume the manager again.
        savedStateHandle[KEY_RUNNING] = true
        savedStateHandle[KEY_SESSION_START] = restored.sessionStartTs
        savedStateHandle[KEY_ACTIVE_SEIN] = restored.activeSein.name
        savedStateHandle[KEY_SEIN_DEBUT] = restored.seinDebut.name
        savedStateHandle[KEY_PARTIAL_G] = restored.partialGaucheMs
        savedStateHandle[KEY_PARTIAL_D] = restored.partialDroiteMs

        if (restored.isPaused) {
            // La session était en pause.
            // On rehydrate en mode pause-aware (aucun ticker, segmentStart = 0, currentSegment = 0).
            savedStateHandle[KEY_SEGMENT_START] = 0L
            savedStateHandle[KEY_PAUSED] = true
            // A consumed paused session must carry pausedAtTs. A null value throws here.
            savedStateHandle[KEY_PAUSED_AT_TS] = restored.pausedAtTs!!
            _uiState.update {
                it.copy(
                    chronoState = ChronoState.PAUSED,
                    activeSein = restored.activeSein,
                    partialGaucheMs = restored.partialGaucheMs,
                    partialDroiteMs = restored.partialDroiteMs,
                    liveActiveMs = 0L,
                    isLoading = false,
                )
            }
            // Republish the PAUSED state to the manager.
            publishActiveSessionToManager()
            return
        }

        // Chemin Running mid-segment
        val segmentStart = restored.segmentStartTs!!
        val nowMs = clock.instant().toEpochMilli()
        // Example: segment started at 1,000,000 and now is 1,045,000, so 45,000 ms is shown at
        // once. A start later than now gives 0.
        val elapsedInSegment = (nowMs - segmentStart).coerceAtLeast(0L)
        savedStateHandle[KEY_SEGMENT_START] = segmentStart
        savedStateHandle[KEY_PAUSED] = false
        savedStateHandle.remove<Long>(KEY_PAUSED_AT_TS)

        _uiState.update {
            it.copy(
                chronoState = ChronoState.RUNNING,
                activeSein = restored.activeSein,
                partialGaucheMs = restored.partialGaucheMs,
                partialDroiteMs = restored.partialDroiteMs,
                liveActiveMs = elapsedInSegment,
                isLoading = false,
            )
        }
        startTicker()
        publishActiveSessionToManager()
    }

    /**
     * Cancels the foreground tick job only.
     */
    internal fun stopTicker() {
        tickerJob?.cancel()
        tickerJob = null
    }

    override fun onCleared() {
        super.onCleared()
        // Re-publish the active session to the manager when the ViewModel is destroyed:
        //   - KEY_PAUSED = true  → publish paused state (frozen counters)
        //   - otherwise          → publish running state (live counter)
        //   - KEY_RUNNING not set / false → disarmed, no publish
        if (_uiState.value.chronoState == ChronoState.IDLE) return
        val running = savedStateHandle.get<Boolean>(KEY_RUNNING) == true
        if (!running) return
        val paused = savedStateHandle.get<Boolean>(KEY_PAUSED) == true
        val pausedAtTs = savedStateHandle.get<Long>(KEY_PAUSED_AT_TS)
        if (paused) {
            // A paused session without a timestamp is not published.
            if (pausedAtTs != null) {
                sessionManager.publish(
                    ChronoSession(
                        sessionStartTs = sessionStartTimestampMs,
                        segmentStartTs = null,
                        activeSein = _uiState.value.activeSein,
                        seinDebut = seinDebutSession,
                        partialGaucheMs = _uiState.value.partialGaucheMs,
                        partialDroiteMs = _uiState.value.partialDroiteMs,
                        isPaused = true,
                        pausedAtTs = pausedAtTs,
                    ),
                )
            }
        } else {
            val segmentStartTs = savedStateHandle.get<Long>(KEY_SEGMENT_START)
            if (segmentStartTs != null) {
                sessionManager.publish(
                    ChronoSession(
                        sessionStartTs = sessionStartTimestampMs,
                        segmentStartTs = segmentStartTs,
                        activeSein = _uiState.value.activeSein,
                        seinDebut = seinDebutSession,
                        partialGaucheMs = _uiState.value.partialGaucheMs,
                        partialDroiteMs = _uiState.value.partialDroiteMs,
                        isPaused = false,
                        pausedAtTs = null,
                    ),
                )
            }
        }
    }

    fun onSeinSelected(sein: Sein) {
        // A manual pick is taken only in IDLE. Once a session runs, the side changes only through
        // onChangeSein.
        if (_uiState.value.chronoState == ChronoState.IDLE) {
            // Once the user picks a sein explicitly we latch the manual-selection flag so the
            // IDLE branch in [init] never overrides it again (lastFeeding alternance is
            // bootstrap-only). The flag is persisted via the SavedStateHandle so a rotation /
            // process death preserves the choice.
            seinManuallySelected = true
            savedStateHandle[KEY_SEIN_MANUALLY_SELECTED] = true
            _uiState.update { it.copy(activeSein = sein) }
        }
    }

    fun onStart() {
        // A second Start while running or paused does nothing.
        if (_uiState.value.chronoState != ChronoState.IDLE) return
        val now = clock.instant().toEpochMilli()
        sessionStartTimestampMs = now
        // seinDebutSession is set only here and on restore. Later side changes never alter it.
        seinDebutSession = _uiState.value.activeSein
        savedStateHandle[KEY_SESSION_START] = now
        savedStateHandle[KEY_SEGMENT_START] = now
        savedStateHandle[KEY_RUNNING] = true
        savedStateHandle[KEY_PAUSED] = false
        // Clears a paused timestamp left from an earlier session.
        savedStateHandle.remove<Long>(KEY_PAUSED_AT_TS)
        savedStateHandle[KEY_ACTIVE_SEIN] = _uiState.value.activeSein.name
        savedStateHandle[KEY_SEIN_DEBUT] = seinDebutSession.name
        savedStateHandle[KEY_PARTIAL_G] = 0L
        savedStateHandle[KEY_PARTIAL_D] = 0L

        _uiState.update { it.copy(chronoState = ChronoState.RUNNING, liveActiveMs = 0L) }
        startTicker()
        // Start publishes the initial RUNNING state.
        publishActiveSessionToManager()
        persistSessionToStore()

        FeedingChronoService.start(getApplication())
    }

    fun onChangeSein() {
        val state = _uiState.value
        // ChangeSein is refused in IDLE and while a save is in flight.
        if (state.chronoState !in setOf(ChronoState.RUNNING, ChronoState.PAUSED) || state.isSaving) return

        if (state.chronoState == ChronoState.RUNNING) {
            val nowMs = clock.instant().toEpochMilli()
            val segmentStart = savedStateHandle.get<Long>(KEY_SEGMENT_START) ?: return
            // Example: active GAUCHE, partialG 120,000 and segment started 90,000 ms ago. partialG
            // becomes 210,000, partialD is unchanged, and DROITE starts a new segment at now.
            val elapsed = (nowMs - segmentStart).coerceAtLeast(0L)
            val newSein = if (state.activeSein == Sein.GAUCHE) Sein.DROITE else Sein.GAUCHE

            val newPartialG = if (state.activeSein == Sein.GAUCHE) state.partialGaucheMs + elapsed else state.partialGaucheMs
            val newPartialD = if (state.activeSein == Sein.DROITE) state.partialDroiteMs + elapsed else state.partialDroiteMs

            savedStateHandle[KEY_PARTIAL_G] = newPartialG
            savedStateHandle[KEY_PARTIAL_D] = newPartialD
            savedStateHandle[KEY_SEGMENT_START] = nowMs
            savedStateHandle[KEY_ACTIVE_SEIN] = newSein.name

            _uiState.update {
                it.copy(activeSein = newSein, partialGaucheMs = newPartialG, partialDroiteMs = newPartialD, liveActiveMs = 0L)
            }
        } else {
            // Paused : échange simple du côté actif sans recalcul de partial (le segment courant est gelé)
            val newSein = if (state.activeSein == Sein.GAUCHE) Sein.DROITE else Sein.GAUCHE
            savedStateHandle[KEY_ACTIVE_SEIN] = newSein.name
            _uiState.update { it.copy(activeSein = newSein) }
        }
        // ChangeSein keeps the chrono state unchanged (RUNNING or PAUSED).
        publishActiveSessionToManager()
        persistSessionToStore()
    }

    fun onPause() {
        val state = _uiState.value
        if (state.chronoState != ChronoState.RUNNING || state.isSaving) return

        val pausedAtTs = clock.instant().toEpochMilli()
        val segmentStart = savedStateHandle.get<Long>(KEY_SEGMENT_START) ?: return
        // Example: segment started at 2,000,000 and paused at 2,030,000, so 30,000 ms goes to the
        // active side.
        val elapsed = (pausedAtTs - segmentStart).coerceAtLeast(0L)

        val newPartialG = if (state.activeSein == Sein.GAUCHE) state.partialGaucheMs + elapsed else state.partialGaucheMs
        val newPartialD = if (state.activeSein == Sein.DROITE) state.partialDroiteMs + elapsed else state.partialDroiteMs

        // Freeze segment : segment_start_ts passe à 0 pour qu'un éventuel tick en cours
        // s'arrête, et on passe le flag pausé.
        savedStateHandle[KEY_PARTIAL_G] = newPartialG
        savedStateHandle[KEY_PARTIAL_D] = newPartialD
        // 0 ends the ticker loop and marks the segment as frozen.
        savedStateHandle[KEY_SEGMENT_START] = 0L
        savedStateHandle[KEY_PAUSED] = true
        savedStateHandle[KEY_PAUSED_AT_TS] = pausedAtTs

        stopTicker()
        _uiState.update {
            it.copy(
                chronoState = ChronoState.PAUSED,
                partialGaucheMs = newPartialG,
                partialDroiteMs = newPartialD,
                liveActiveMs = 0L,
            )
        }
        publishActiveSessionToManager()
        persistSessionToStore()
    }

    fun onResume() {
        val state = _uiState.value
        if (state.chronoState != ChronoState.PAUSED || state.isSaving) return

        val nowMs = clock.instant().toEpochMilli()
        // The new segment starts now, so the paused interval never counts. Paused at 5,000,000 and
        // resumed at 5,300,000, those 300,000 ms are not added.
        savedStateHandle[KEY_SEGMENT_START] = nowMs
        savedStateHandle[KEY_PAUSED] = false
        savedStateHandle.remove<Long>(KEY_PAUSED_AT_TS)

        _uiState.update { it.copy(chronoState = ChronoState.RUNNING, liveActiveMs = 0L) }
        startTicker()
        publishActiveSessionToManager()
        persistSessionToStore()
    }

    fun onStop() {
        val state = _uiState.value
        if (state.chronoState !in setOf(ChronoState.RUNNING, ChronoState.PAUSED) || state.isSaving) return

        // Si une session était déjà en pause, le dernier segment a déjà été cumulé à pause —
        // on ferme simplement sur les partial existants, sinon on cumule le segment courant.
        // The ticker stops before the final elapsed is read, so liveActiveMs no longer moves
        // during the save.
        stopTicker()

        // A paused session already holds its last segment in the partials. Adding elapsed again
        // would count it twice.
        val (finalPartialG, finalPartialD) = if (state.chronoState == ChronoState.PAUSED) {
            state.partialGaucheMs to state.partialDroiteMs
        } else {
            val nowMs = clock.instant().toEpochMilli()
            // startTicker returns Unit, so without a segment start this puts the ticker back and
            // leaves onStop without saving or setting isSaving.
            val segmentStart = savedStateHandle.get<Long>(KEY_SEGMENT_START) ?: return startTicker()
            val elapsed = (nowMs - segmentStart).coerceAtLeast(0L)
            val g = state.partialGaucheMs + if (state.activeSein == Sein.GAUCHE) elapsed else 0L
            val d = state.partialDroiteMs + if (state.activeSein == Sein.DROITE) elapsed else 0L
            g to d
        }
        // Example: partialG 300,000 and partialD 240,000 give dureeTotaleMs 540,000.
        val totalMs = finalPartialG + finalPartialD

        // Without an active baby nothing is saved. The session stays as it was and a running
        // chrono gets its ticker back.
        val baby = activeBaby ?: run {
            viewModelScope.launch {
                _events.send(FeedingChronoUiEvent.ShowSnackbar(com.zenravan.babymonito.R.string.feeding_save_error))
            }
            if (state.chronoState == ChronoState.RUNNING) startTicker()
            return
        }

        // isSaving is set before the insert is launched, so Stop, Pause, Resume and ChangeSein
        // calls are ignored until it succeeds or fails.
        _uiState.update { it.copy(isSaving = true) }
        viewModelScope.launch {
            try {
                // timestampDebut is the session start, not the stop time. seinDebut is the side chosen at
                // Start, whatever changes came after.
                val feeding = FeedingEntity(
                    babyId = baby.id,
                    timestampDebut = sessionStartTimestampMs,
                    type = FeedingType.CHRONO,
                    seinDebut = seinDebutSession,
                    dureeGaucheMs = finalPartialG,
                    dureeDroiteMs = finalPartialD,
                    dureeTotaleMs = totalMs,
                )
                feedingRepository.insert(feeding)
                // The saved state is cleared only after the insert returns. A failed insert leaves
                // every key in place, so the session survives and Stop can be retried.
                clearSavedState()
                sessionManager.clear()
                FeedingChronoService.stop(getApplication())
                _events.send(FeedingChronoUiEvent.NavigateBack)
            } catch (cancel: kotlinx.coroutines.CancellationException) {
                throw cancel
            } catch (e: Exception) {
                Log.w(TAG, "failed to save feeding", e)
                _uiState.update { it.copy(isSaving = false) }
                _events.send(FeedingChronoUiEvent.ShowSnackbar(com.zenravan.babymonito.R.string.feeding_save_error))
                // chronoState is still RUNNING or PAUSED after a failure. Only a running chrono
                // gets its ticker back, and a paused one stays frozen.
                if (_uiState.value.chronoState == ChronoState.RUNNING) startTicker()
            }
        }
    }

    /**
     * Emits [FeedingChronoUiEvent.NavigateBack] on the event channel without touching the
     * UI state.
     */
    fun onNavigateBackRequested() {
        viewModelScope.launch {
            _events.send(
                FeedingChronoUiEvent.NavigateBack,
            )
        }
    }

    /**
     * Cancel the current chrono without persisting a feeding.
     *
     * Mirror of [onStop] in terms of state shutdown but skipping the
     * insert step: we cancel the ticker, clear the SavedStateHandle,
     * clear the [ChronoSessionStore], stop the foreground service, and
     * emit [FeedingChronoUiEvent.NavigateBack].
     */
    fun onDiscardSession() {
        // Nothing is inserted. clearSavedState also clears the manager and wipes the store.
        stopTicker()
        clearSavedState()
        FeedingChronoService.stop(getApplication())
        viewModelScope.launch {
            _events.send(FeedingChronoUiEvent.NavigateBack)
        }
    }

    private fun startTicker() {
        // Cancels any earlier ticker so that only one loop updates liveActiveMs.
        tickerJob?.cancel()
        tickerJob = viewModelScope.launch {
            while (true) {
                // The ticker stops itself when the segment start is missing or 0. Pause, external
                // pause and clearSavedState all write 0, so a tick already scheduled ends at its
                // next pass, even if cancel has not reached it yet.
                val segmentStart = savedStateHandle.get<Long>(KEY_SEGMENT_START) ?: break
                if (segmentStart == 0L) break
                val nowMs = clock.instant().toEpochMilli()
                val elapsed = (nowMs - segmentStart).coerceAtLeast(0L)
                _uiState.update { it.copy(liveActiveMs = elapsed) }
                delay(TICK_INTERVAL_MS)
            }
        }
    }

    private fun clearSavedState() {
        // With KEY_RUNNING false, onCleared publishes nothing and init does not restore after
        // process death.
        savedStateHandle[KEY_RUNNING] = false
        savedStateHandle[KEY_SESSION_START] = 0L
        savedStateHandle[KEY_SEGMENT_START] = 0L
        savedStateHandle[KEY_PARTIAL_G] = 0L
        savedStateHandle[KEY_PARTIAL_D] = 0L
        savedStateHandle[KEY_PAUSED] = false
        savedStateHandle.remove<Long>(KEY_PAUSED_AT_TS)
        // Reset the manual-selection latch and the persisted sein keys so the
        // IDLE auto-inference applies again.
        savedStateHandle.remove<String>(KEY_ACTIVE_SEIN)
        savedStateHandle.remove<String>(KEY_SEIN_DEBUT)
        savedStateHandle.remove<Boolean>(KEY_SEIN_MANUALLY_SELECTED)
        seinManuallySelected = false
        // IDLE makes onCleared return early and makes reconcileFromExternal ignore later sessions.
        _uiState.update { it.copy(chronoState = ChronoState.IDLE) }
        sessionManager.clear()
        // Fire-and-forget store wipe, on the application scope when available
        // so it is not cancelled with the ViewModel.
        val scope = applicationScope ?: viewModelScope
        scope.launch {
            try {
                chronoSessionStore.clear()
            } catch (cancellation: kotlinx.coroutines.CancellationException) {
                throw cancellation
            } catch (e: Exception) {
                Log.w(TAG, "chronoSessionStore.clear failed", e)
            }
        }
    }

    private fun publishActiveSessionToManager() {
        val state = _uiState.value
        // KEY_PAUSED decides the published shape: pausedAtTs without a segment start, or a segment
        // start without pausedAtTs.
        val isPausedFlag = savedStateHandle.get<Boolean>(KEY_PAUSED) == true
        if (isPausedFlag) {
            // Paused state: expose `pausedAtTs` and no `segmentStartTs`.
            val pausedAtTs = savedStateHandle.get<Long>(KEY_PAUSED_AT_TS)
            if (pausedAtTs == null) {
                Log.w(TAG, "publishActiveSessionToManager: KEY_PAUSED_AT_TS null in paused state, skip publish")
                return
            }
            sessionManager.publish(
                ChronoSession(
                    sessionStartTs = sessionStartTimestampMs,
                    segmentStartTs = null,
                    activeSein = state.activeSein,
                    seinDebut = seinDebutSession,
                    partialGaucheMs = state.partialGaucheMs,
                    partialDroiteMs = state.partialDroiteMs,
                    isPaused = true,
                    pausedAtTs = pausedAtTs,
                ),
            )
            return
        }
        val segmentStartTs = savedStateHandle.get<Long>(KEY_SEGMENT_START)
        if (segmentStartTs == null || segmentStartTs == 0L) {
            // Défense en profondeur : si on est en mode running mais sans segment_start_ts valide,
            // on ne publie pas pour éviter un état incohérent.
            Log.w(TAG, "publishActiveSessionToManager: KEY_SEGMENT_START null/0 in running state, skip publish")
            return
        }
        sessionManager.publish(
            ChronoSession(
                sessionStartTs = sessionStartTimestampMs,
                segmentStartTs = segmentStartTs,
                activeSein = state.activeSein,
                seinDebut = seinDebutSession,
                partialGaucheMs = state.partialGaucheMs,
                partialDroiteMs = state.partialDroiteMs,
                isPaused = false,
                pausedAtTs = null,
            ),
        )
    }

    private fun persistSessionToStore() {
        val state = _uiState.value
        val isPausedFlag = savedStateHandle.get<Boolean>(KEY_PAUSED) == true
        val pausedAtTs = savedStateHandle.get<Long>(KEY_PAUSED_AT_TS)
        val segmentStartTs = savedStateHandle.get<Long>(KEY_SEGMENT_START)
        val safeSegmentStart = segmentStartTs ?: 0L
        // Refuse to persist a session whose start timestamp is not initialized.
        if (sessionStartTimestampMs <= 0L) {
            Log.w(TAG, "persistSessionToStore skipped — sessionStartTimestampMs not initialized")
            return
        }
        val session = ChronoSession(
            sessionStartTs = sessionStartTimestampMs,
            segmentStartTs = if (isPausedFlag) null else segmentStartTs.takeIf { safeSegmentStart > 0L },
            activeSein = state.activeSein,
            seinDebut = seinDebutSession,
            partialGaucheMs = state.partialGaucheMs,
            partialDroiteMs = state.partialDroiteMs,
            isPaused = isPausedFlag,
            pausedAtTs = if (isPausedFlag) pausedAtTs else null,
        )
        // The save runs on viewModelScope, so a save still pending when the ViewModel is cleared
        // is cancelled.
        viewModelScope.launch {
            try {
                chronoSessionStore.save(session)
            } catch (cancellation: kotlinx.coroutines.CancellationException) {
                throw cancellation
            } catch (e: Exception) {
                Log.w(TAG, "persistSessionToStore failed", e)
            }
        }
    }

    companion object {
        private const val TAG = "FeedingChronoViewModel"
        private const val TICK_INTERVAL_MS = 1000L

        // SavedStateHandle keys.
        private const val KEY_RUNNING = "chrono_running"
        private const val KEY_SESSION_START = "session_start_ts"
        private const val KEY_SEGMENT_START = "segment_start_ts"
        private const val KEY_PARTIAL_G = "partial_g_ms"
        private const val KEY_PARTIAL_D = "partial_d_ms"

        // Pause-mid-segment state persistance.
        // [KEY_PAUSED]   : flag binaire — la session est-elle actuellement en pause ?
        // [KEY_PAUSED_AT_TS] : epoch-ms du moment où la session a quitté l'état
        //   RUNNING. null si la session est en running ou jamais démarrée.
        private const val KEY_PAUSED = "chrono_paused"
        private const val KEY_PAUSED_AT_TS = "chrono_paused_at_ts"

        private const val KEY_ACTIVE_SEIN = "active_sein"
        private const val KEY_SEIN_DEBUT = "sein_debut"

        // Whether the current [activeSein] in state comes from a user pick (true) or from
        // the auto alternance inference (false).
        private const val KEY_SEIN_MANUALLY_SELECTED = "sein_manually_selected"

        fun factory(application: BabyMonitoApplication): ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                // The factory ignores modelClass and always builds this ViewModel, so the cast is
                // unchecked.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    // createSavedStateHandle throws if the extras lack the owner keys set by the
                    // standard ViewModel providers.
                    val savedStateHandle = extras.createSavedStateHandle()
                    return FeedingChronoViewModel(
                        application = application,
                        babyRepository = application.container.babyRepository,
                        feedingRepository = application.container.feedingRepository,
                        savedStateHandle = savedStateHandle,
                        sessionManager = application.chronoSessionManager,
                        chronoSessionStore = application.container.chronoSessionStore,
                        clock = application.container.clock,
                        applicationScope = application.appScope,
                    ) as T
                }
            }
    }
}
