package com.zenravan.babymonito.feature.settings.ui

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.UserPreferencesRepository
import com.zenravan.babymonito.feature.notification.CareReminderScheduler
import com.zenravan.babymonito.feature.notification.NotificationCategory
import com.zenravan.babymonito.feature.notification.NotificationScheduler
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel du panneau "Notifications" de Parametres.
 *
 * Depend de [UserPreferencesRepository] pour les prefs persistantes. Les
 * promettes `(hour, minute)` du Screen sont converties ici en minutes-
 * depuis-minuit avant l'ecriture.
 *
 * Le flow [UserPreferencesRepository.careReminderMinutes] est observe pour
 * mettre a jour l'UI a chaque nouvelle valeur.
 *
 * [refreshNotificationsStatus] recoit l'etat `POST_NOTIFICATIONS` /
 * `SCHEDULE_EXACT_ALARM` et re-evalue [NotificationsStatus].
 */
class NotificationsSettingsViewModel(
    private val userPreferencesRepository: UserPreferencesRepository,
    private val careReminderScheduler: CareReminderScheduler? = null,
    private val notificationScheduler: NotificationScheduler? = null,
) : ViewModel() {

    private val _uiState = MutableStateFlow(SettingsNotificationsUiState())
    val uiState: StateFlow<SettingsNotificationsUiState> = _uiState.asStateFlow()

    /**
     * Each event is received by a single collector and is not replayed. Sending suspends once the
     * buffer is full instead of dropping the event.
     */
    private val _events = Channel<SettingsUiEvent>(Channel.BUFFERED)
    val events: Flow<SettingsUiEvent> = _events.receiveAsFlow()

    /**
     * Derniere paire `(canScheduleExactAlarms, areNotificationsEnabled)`
     * passee via [refreshNotificationsStatus]. On la conserve pour
     * recalculer le [NotificationsStatus] a chaque changement du
     * `notificationsCategoryDailyCareEnabled`.
     */
    private var lastCanScheduleExact: Boolean? = null
    private var lastAreNotificationsEnabled: Boolean? = null

    init {
        viewModelScope.launch {
            userPreferencesRepository.careReminderMinutes.collect { minutes ->
                _uiState.update { current -> current.copy(careReminderMinutes = minutes) }
            }
        }
        // A chaque toggle de categorie, recalculer le statut
        // (la sous-rangee `status` suit `notificationsCategoryDailyCareEnabled`).
        viewModelScope.launch {
            userPreferencesRepository.notificationsCategoryDailyCareEnabled.collect { enabled ->
                _uiState.update { current ->
                    current.copy(notificationsCategoryDailyCareEnabled = enabled)
                }
                // Must run after the update above, because recomputeNotificationsStatus reads the
                // flag from the UI state.
                recomputeNotificationsStatus()
            }
        }
    }

    /**
     * Cache la derniere observation systeme, puis recalcule [NotificationsStatus]
     * sur le dernier `notificationsCategoryDailyCareEnabled` connu. On ne relit
     * pas les prefs ici : la fonction reste purement synchrone.
     */
    fun refreshNotificationsStatus(
        canScheduleExact: Boolean,
        areNotificationsEnabled: Boolean,
    ) {
        lastCanScheduleExact = canScheduleExact
        lastAreNotificationsEnabled = areNotificationsEnabled
        recomputeNotificationsStatus()
    }

    /**
     * Recalcule [NotificationsStatus] a partir du dernier couple observe et du
     * dernier `notificationsCategoryDailyCareEnabled` connu. No-op si on n'a
     * pas encore appele [refreshNotificationsStatus].
     *
     * Hierarchie : POST_NOTIFICATIONS_DENIED -> INEXACT_ALARMS -> OK
     * (le 1er gagne).
     */
    private fun recomputeNotificationsStatus() {
        // Both values stay null until refreshNotificationsStatus is first called; until then the
        // status keeps its initial value.
        val canScheduleExact = lastCanScheduleExact ?: return
        val areNotificationsEnabled = lastAreNotificationsEnabled ?: return
        // The category flag is read back from the UI state, so callers must write the new flag
        // into the state before recomputing.
        val categoryEnabled = _uiState.value.notificationsCategoryDailyCareEnabled
        val status = when {
            !areNotificationsEnabled -> NotificationsStatus.PostNotificationsDenied
            // Inexact alarms are only reported when the daily-care category is on; denied
            // notifications win whatever the category says.
            !canScheduleExact && categoryEnabled -> NotificationsStatus.InexactAlarms
            else -> NotificationsStatus.Ok
        }
        _uiState.update { current -> current.copy(notificationsStatus = status) }
    }

    fun onCareReminderTimeChange(hour: Int, minute: Int) {
        // Out-of-range input is clamped per field rather than rejected, so the stored value is
        // always in 0..1439; for example, (7, 30) gives 450 and (25, 70) gives 23*60+59 = 1439.
        val totalMinutes = hour.coerceIn(0, 23) * 60 + minute.coerceIn(0, 59)
        viewModelScope.launch {
            try {
                userPreferencesRepository.setCareReminderMinutes(totalMinutes)
                // On purge d'abord le rappel "daily", puis on replanifie
                // les rappels avec la nouvelle valeur.
                notificationScheduler?.cancelCareReminder("daily")
                // Rescheduling runs only after the new minutes are persisted, so a failed write
                // leaves the existing reminders untouched. A null scheduler silently skips its
                // step.
                careReminderScheduler?.scheduleAll()
            } catch (ce: CancellationException) {
                // Coroutine cancellation arrives as this exception type; rethrowing it stops a
                // cancelled viewModelScope from being turned into an error snackbar.
                throw ce
            } catch (e: Exception) {
                // L'exception est loggee avant l'envoi du snackbar.
                Log.w(TAG, "setCareReminderMinutes failed", e)
                _events.send(
                    SettingsUiEvent.ShowSnackbar(
                        messageRes = R.string.settings_care_reminder_time_error,
                    ),
                )
            }
        }
    }

    /**
     * Bascule de la categorie "Tetees quotidiennes".
     *
     * Persiste d'abord le nouveau flag. Si l'utilisateur vient de le PASSER a
     * `true` (transition false => true), on re-arme la categorie via
     * [reArmCategory]. Les transitions true => false ne declenchent rien ici.
     */
    fun onNotificationsCategoryDailyCareToggle(enabled: Boolean) {
        // The previous value is captured synchronously at tap time, before the coroutine starts,
        // so the false => true check compares against what the UI showed.
        val previous = _uiState.value.notificationsCategoryDailyCareEnabled
        viewModelScope.launch {
            try {
                userPreferencesRepository.setNotificationsCategoryDailyCareEnabled(enabled)
                if (!previous && enabled) {
                    // reArmCategory handles its own failures and does not rethrow them, so a
                    // failed re-arm yields exactly one snackbar, not a second one from the catch
                    // below.
                    reArmCategory(NotificationCategory.DAILY_CARE)
                }
            } catch (ce: CancellationException) {
                throw ce
            } catch (e: Exception) {
                Log.w(TAG, "setNotificationsCategoryDailyCareEnabled failed", e)
                _events.send(
                    SettingsUiEvent.ShowSnackbar(
                        messageRes = R.string.notifications_category_toggle_error,
                    ),
                )
            }
        }
    }

    /**
     * Re-arme `category` via le scheduler dedie. No-op si [careReminderScheduler]
     * n'est pas installe.
     *
     * [NotificationCategory.DAILY_CARE] est re-armee par [careReminderScheduler].
     */
    private suspend fun reArmCategory(category: NotificationCategory) {
        try {
            when (category) {
                NotificationCategory.DAILY_CARE -> careReminderScheduler?.scheduleAll()
            }
        } catch (ce: CancellationException) {
            throw ce
        } catch (e: Exception) {
            Log.w(TAG, "reArmCategory $category failed", e)
            _events.send(
                SettingsUiEvent.ShowSnackbar(
                    messageRes = R.string.notifications_category_toggle_error,
                ),
            )
        }
    }

    fun onExactAlarmAlreadyGranted() {
        viewModelScope.launch {
            _events.send(
                SettingsUiEvent.ShowSnackbar(
                    messageRes = R.string.settings_exact_alarm_already_granted,
                ),
            )
        }
    }

    companion object {
        private const val TAG = "NotificationsSettingsVM"

        /**
         * The schedulers come from the application container; any of them may be null, in which
         * case the matching calls are skipped.
         */
        fun factory(application: BabyMonitoApplication): ViewModelProvider.Factory =
            viewModelFactory {
                initializer {
                    NotificationsSettingsViewModel(
                        userPreferencesRepository = application.container.userPreferencesRepository,
                        careReminderScheduler = application.container.careReminderScheduler,
                        notificationScheduler = application.container.notificationScheduler,
                    )
                }
            }
    }
}
