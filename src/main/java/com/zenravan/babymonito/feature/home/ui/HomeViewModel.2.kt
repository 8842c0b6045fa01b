package com.zenravan.babymonito.feature.home.ui

import android.app.Application
import androidx.lifecycle.SavedStateHandle
import com.zenravan.babymonito.core.UserPreferencesRepository
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.dailycare.data.CareKindRepository
import com.zenravan.babymonito.feature.dailycare.data.DailyCareRepository
import com.zenravan.babymonito.feature.diaper.data.DiaperRepository
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionManager
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionStore
import com.zenravan.babymonito.feature.feeding.data.FeedingRepository
import com.zenravan.babymonito.feature.medication.data.MedicationRepository
import com.zenravan.babymonito.feature.weight.data.WeightRepository
import java.time.Clock
import kotlin.Pair
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Opting in at class level lets any member use coroutine APIs marked experimental without
 * annotating each call.
 */
@OptIn(
    kotlinx.coroutines.ExperimentalCoroutinesApi::class,
)
/**
 * ViewModel Home.
 *
 * Responsabilidades:
 * - Observa repositories e combina streams (Flow)
 * - Mantém estado (StateFlow)
 * - Emite eventos efêmeros (Channel)
 */
class HomeViewModel(application: Application) : androidx.lifecycle.AndroidViewModel(application) {

    private val TAG = "HomeViewModel"

    /**
     * 5000 ms is 5 seconds.
     */
    private val STOP_TIMEOUT_MS = 5000L

    /** Limite de tempo para gravações. */
    private val WRITE_TIMEOUT_MS = 2000L

    /** Snooze 7 dias em milissegundos. */
    private val SNOOZE_DURATION_MS = 7L * 24 * 60 * 60 * 1000

    /**
     * Every lateinit member below must be assigned before its first read, or the read throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var babyRepository: BabyRepository

    internal lateinit var feedingRepository: FeedingRepository
    internal lateinit var diaperRepository: DiaperRepository
    internal lateinit var dailyCareRepository: DailyCareRepository
    private lateinit var careKindRepository: CareKindRepository
    internal lateinit var medicationRepository: MedicationRepository
    internal lateinit var weightRepository: WeightRepository
    internal lateinit var chronoSessionManager: ChronoSessionManager
    internal lateinit var chronoSessionStore: ChronoSessionStore
    internal lateinit var userPreferencesRepository: UserPreferencesRepository

    internal lateinit var clock: Clock

    internal lateinit var savedStateHandle: SavedStateHandle

    // ============================================
    // Eventos efêmeros (Channel)
    // ============================================
    internal lateinit var _events: Channel<HomeUiEvent>
    /**
     * A Channel hands each element to a single receiver and keeps no current value, so events read
     * through here are not replayed the way StateFlow values are.
     */
    private lateinit var events: Flow<HomeUiEvent>

    private lateinit var acknowledging: MutableStateFlow<Boolean>

    /** Chaves de persistência do estado do diálogo. */
    private val KEY_DIALOG_STATE: String = "dialog_state_json_v2"
    /**
     * This key and the next store the two Long halves of a dismissal, matching the Pair<Long,
     * Long> held in dialogDismissedKey.
     */
    private val KEY_DIALOG_DISMISSED_SESSION_START: String = "paused_dialog_dismissed_session_start"
    private val KEY_DIALOG_DISMISSED_PAUSED_AT: String = "paused_dialog_dismissed_paused_at"
    /**
     * This key differs from KEY_DIALOG_STATE, so state saved under the older key is never read as
     * the v2 entry.
     */
    private val KEY_DIALOG_STATE_LEGACY: String = "dialog_state_json"

    internal lateinit var dialogState: MutableStateFlow<DialogState>

    private lateinit var _exactAlarmsBannerFlow: MutableStateFlow<BannerVisibility>

    /**
     * Filtro selecionado na timeline.
     */
    internal lateinit var selectedFilter: MutableStateFlow<TimelineFilter>

    /**
     * Chave do diálogo PAUSED dispensado.
     */
    private lateinit var dialogDismissedKey: MutableStateFlow<Pair<Long, Long>?>

    /**
     * The snooze deadline is a millisecond timestamp. SNOOZE_DURATION_MS is 7 × 24 × 60 × 60 ×
     * 1000 = 604,800,000 ms, computed in Long from the 7L literal.
     */
    private lateinit var snoozedUntilMsFlow: StateFlow<Long>
    private lateinit var dailyCareCategoryEnabledFlow: StateFlow<Boolean>

    /**
     * Bebês ativos.
     */
    internal lateinit var activeBabiesFlow: StateFlow<List<BabyEntity>>

    private lateinit var feedingEventsFlow: Flow<List<com.zenravan.babymonito.feature.feeding.data.FeedingEntity>>
    private lateinit var diaperEventsFlow: Flow<List<com.zenravan.babymonito.feature.diaper.data.DiaperEntity>>
    private lateinit var dailyCareEventsFlow: Flow<List<com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity>>
    private lateinit var careKindsFlow: Flow<List<com.zenravan.babymonito.feature.dailycare.data.CareKindEntity>>
    private lateinit var medicationNotesFlow: Flow<List<com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity>>
    private lateinit var weightEventsFlow: Flow<List<com.zenravan.babymonito.feature.weight.data.WeightEntity>>

    private lateinit var headerFlow: Flow<HeaderData>
    private lateinit var eventsFlow: Flow<EventsData>

    /**
     * Flow do estado do diálogo.
     */
    private lateinit var dialogFlow: StateFlow<DialogState>

    private lateinit var mergedFlow: Flow<MergedData>

    private lateinit var bannerFilterAndChrono: Flow<BannerFilterChronoDismiss>

    private lateinit var uiState: StateFlow<HomeUiState>

    private lateinit var isProcessingPausedAction: MutableStateFlow<Boolean>
    internal lateinit var isProcessingResumeFeeding: MutableStateFlow<Boolean>

}
