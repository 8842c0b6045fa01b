package com.zenravan.babymonito.feature.home.ui

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.R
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
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.Clock
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel
    @Inject
    constructor(
        application: Application,
        private val savedStateHandle: SavedStateHandle,
        babyRepository: BabyRepository,
        private val feedingRepository: FeedingRepository,
        private val chronoSessionManager: ChronoSessionManager,
        private val chronoSessionStore: ChronoSessionStore,
        private val clock: Clock,
    ) : AndroidViewModel(application) {
        // The buffered channel lets send() return without waiting for a collector until the buffer
        // is full. Each event goes to a single collector.
        private val _events = Channel<HomeUiEvent>(Channel.BUFFERED)

        private val dialogState = MutableStateFlow(DialogState())

        // Couple (sessionStartTs, pausedAtTs) identifiant la pause pour laquelle le user a
        // tapé "Plus tard" sur le dialog PausedResumeSaveChrono. Persisté dans le
        // `SavedStateHandle` (clés `paused_dialog_dismissed_*`).
        private val dialogDismissedKey =
            MutableStateFlow<Pair<Long, Long>?>(
                run {
                    // Both keys must be present to restore the memo. If only one is found, the
                    // result is null.
                    val sessionStart = savedStateHandle.get<Long>("paused_dialog_dismissed_session_start")
                    val pausedAt = savedStateHandle.get<Long>("paused_dialog_dismissed_paused_at")
                    if (sessionStart != null && pausedAt != null) sessionStart to pausedAt else null
                },
            )

        // Sharing starts eagerly so that a value is already cached when a button is tapped. Until
        // the first emission, the list is empty, and ending a session shows the error snackbar.
        private val activeBabiesFlow: StateFlow<List<BabyEntity>> =
            babyRepository.observeActiveBabies()
                .stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

        // Mutex anti-double-tap sur les actions session (Resume / End) pour éviter
        // les doublons d'INSERT.
        private val isProcessingPausedAction = MutableStateFlow(false)

        // Mutex anti-double-tap pour le bouton "Reprendre" de l'EditFeedingDialog.
        // Séparé de [isProcessingPausedAction].
        private val isProcessingResumeFeeding = MutableStateFlow(false)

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
            if (isProcessingPausedAction.value) return
            val session = chronoSessionManager.activeSession.value ?: return
            if (!session.isPaused) return
            // This total is the stored dureeTotaleMs. For example, 90_000 ms left plus 30_000 ms
            // right gives 120_000 ms.
            val dureeTotaleMs = session.partialGaucheMs + session.partialDroiteMs
            if (dureeTotaleMs <= 0L) {
                // Durée totale nulle : la chrono n'a jamais tourné. Le tap Terminer efface
                // juste la session sans enregistrer de `FeedingEntity`.
                isProcessingPausedAction.value = true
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
            // The mutex is not taken here. The session stays in memory and in the store, so the
            // user can tap again once an active baby exists.
            if (activeBabyId == null) {
                viewModelScope.launch {
                    _events.send(HomeUiEvent.ShowSnackbar(R.string.feeding_save_error))
                }
                return
            }
            // The flag is set synchronously, before the coroutine starts. A second tap arriving
            // while the INSERT is running returns early at the top of this method.
            isProcessingPausedAction.value = true
            viewModelScope.launch {
                // Set only once the INSERT has returned. A later failure in clear() or stop() then
                // lands in the outer catch without showing the snackbar, because the feeding is
                // already saved.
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
                    // From here on, a failure must not leave the user retrying. Retrying would
                    // insert the same feeding a second time.
                    inserted = true
                    // Succès : clear manager → dismiss flag → stop notification.
                    chronoSessionManager.clear()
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
                        _events.send(HomeUiEvent.ShowSnackbar(R.string.feeding_save_error))
                    }
                } finally {
                    isProcessingPausedAction.value = false
                }
            }
        }

        /**
         * User a tapé "Plus tard" sur le dialog PausedResumeSaveChrono — on enregistre
         * le couple `(sessionStartTs, pausedAtTs)` de **cette** pause.
         */
        fun onDismissPausedResumeDialog() {
            // Re-lecture de l'état courant du manager : sans session en pause,
            // on n'enregistre rien.
            val session = chronoSessionManager.activeSession.value ?: return
            if (!session.isPaused) return
            // This relies on every paused session carrying a pausedAtTs. A null value throws here.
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
            // The in-memory memo and the SavedStateHandle keys are always written and cleared
            // together, so a restored ViewModel sees the same state.
            dialogDismissedKey.value = sessionStartTs to pausedAtTs
            savedStateHandle["paused_dialog_dismissed_session_start"] = sessionStartTs
            savedStateHandle["paused_dialog_dismissed_paused_at"] = pausedAtTs
        }

        // Runs on both end paths, the empty one and the saved one, so no dismissal memo outlives
        // the session it refers to.
        private fun clearDismissedKeyPersisted() {
            dialogDismissedKey.value = null
            savedStateHandle.remove<Long>("paused_dialog_dismissed_session_start")
            savedStateHandle.remove<Long>("paused_dialog_dismissed_paused_at")
        }

        /**
         * Bouton "Reprendre" du dialog [EditFeedingDialog] — marque l'état d'édition du feeding
         * comme repris puis lance la reprise.
         */
        fun onResumeFeeding(feedingId: Long) {
            // Mutex anti-double-tap : empêche que deux taps consécutifs sur "Reprendre"
            // déclenchent deux reprises.
            if (isProcessingResumeFeeding.value) return
            // The finally block in the launched coroutine releases this flag, even if
            // resumeFeeding throws.
            isProcessingResumeFeeding.value = true

            // `resumed = true` est posé sur l'état d'édition du feeding en cours.
            dialogState.update {
                val latest = it.editingEvent
                val patched =
                    when (latest) {
                        is EditEventState.Feeding ->
                            EditEventState.Feeding(latest.state.copy(resumed = true))
                        else -> latest
                    }
                it.copy(editingEvent = patched)
            }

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
            // The entity must carry a seinDebut; a null value throws here.
            val originalSeinDebut = entity.seinDebut!!
            val resumedSein =
                when {
                    // Both sides > 0: switch to the other side.
                    entity.dureeGaucheMs > 0L && entity.dureeDroiteMs > 0L ->
                        if (originalSeinDebut == Sein.GAUCHE) Sein.DROITE else Sein.GAUCHE
                    // Otherwise: resume on the starting side.
                    else -> originalSeinDebut
                }
            return ChronoSession(
                sessionStartTs = entity.timestampDebut,
                sessionStartRealtime = clock.millis(),
                sein = resumedSein,
                seinDebut = originalSeinDebut,
                partialGaucheMs = entity.dureeGaucheMs,
                partialDroiteMs = entity.dureeDroiteMs,
                isPaused = false,
                pausedAtTs = null,
            )
        }
    }
