/*
 * Handles the daily care reminder alarm broadcast by rescheduling the next alarm, then reading
 * current state and posting one summary notification of today's unchecked care items. onReceive
 * moves the work to a background coroutine and holds the broadcast open until it ends. handleAlarm
 * gathers the inputs for the pure decideCareReminderAction, which returns either Drop with a
 * reason or Notify with labels. buildNotification turns those labels into localized text.
 * nextOccurrenceMs is a separate pure helper for computing alarm times from a Clock.
 */
package com.zenravan.babymonito.feature.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.MainActivity
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.AppLocaleContext
import com.zenravan.babymonito.core.NotificationConstants
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.CareKindSeed
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import java.time.Clock
import java.time.Instant
import java.time.LocalTime
import java.time.ZonedDateTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Handler dell'alarm dei reminder "Daily Care".
 *
 * Per ogni alarm fired:
 *  1. Riprogramma il successivo.
 *  2. Verifica stato runtime (POST_NOTIFICATIONS, category enabled, baby
 *     attivo, care kinds, today checklist events).
 *  3. Calcola la lista attività da ricordare: kind attive con `notifyEnabled`
 *     == true e nessun `daily_care_event` per oggi.
 *  4. Notifica una notifica unica (id costante, content text dinamico).
 *     Senza attività non notifica.
 *
 * La notifica apre solo l'app al tab Daily Care.
 */
class CareReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is logged and ignored, so nothing is rescheduled or posted for it.
        if (intent.action != "com.zenravan.babymonito.CARE_REMINDER") {
            Log.w(TAG, "onReceive: unexpected action=${intent.action} — dropping")
            return
        }

        // goAsync keeps the broadcast alive after onReceive returns, until finish is called.
        val pendingResult = goAsync()
        // A new scope is made for each broadcast, and nothing ever cancels it. SupervisorJob stops
        // one failing child from cancelling the scope.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        // The application context is passed because handleAlarm casts it to BabyMonitoApplication.
        // If that cast fails, the outer catch logs the error.
        val appContext = context.applicationContext

        scope.launch {
            try {
                handleAlarm(appContext)
            } catch (e: Exception) {
                // Cancellation is rethrown rather than logged. The finally block still calls
                // finish.
                if (e is CancellationException) throw e
                Log.w(TAG, "handleAlarm failed", e)
            } finally {
                // Runs on success, on failure and on cancellation, so the broadcast is always
                // released.
                pendingResult.finish()
            }
        }
    }

    private suspend fun handleAlarm(context: Context) {
        val app = context as BabyMonitoApplication
        val container = app.container

        // 1) Reschedule next-day first.
        try {
            // Runs before any other step and in its own try, so a later failure or a Drop still
            // leaves the next alarm scheduled.
            container.careReminderScheduler.scheduleAll()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.w(TAG, "reschedule next-day failed — slot will be lost until next user action", e)
        }

        // 2) Stato runtime.
        val notificationsEnabled = NotificationManagerCompat
            .from(context)
            .areNotificationsEnabled()

        // Takes the first emission of the active babies flow and the first baby in it. With no
        // active baby, baby is null and the reminder is dropped.
        val baby = container.babyRepository.getActiveBabies().first().firstOrNull()
        val (startMs, endMs) = container.dailyCareRepository.todayBoundsForReceiver()
        // Without a baby there is no id to query, so an empty event list is passed.
        val todayEvents = if (baby != null) {
            container.dailyCareRepository.snapshotForDay(baby.id, startMs, endMs)
        } else {
            emptyList()
        }
        val kinds = container.careKindRepository.getAllSnapshot()
        val dailyCareEnabled = container.userPreferencesRepository
            .notificationsCategoryDailyCareEnabled.first()

        // Every input is read before this call, which keeps the decision free of I/O.
        val action = decideCareReminderAction(
            notificationsEnabled = notificationsEnabled,
            babyPresent = baby != null,
            todayEvents = todayEvents,
            kinds = kinds,
            dailyCareEnabled = dailyCareEnabled
        )

        when (action) {
            is CareReminderAction.Drop -> {
                Log.i(TAG, "drop care:daily — reason=${action.reason}")
                // Niente notify; il prossimo alarm è già stato riprogrammato
                // sopra. Nulla da cancellare qui.
            }
            is CareReminderAction.Notify -> {
                // Only reached on Notify, so the labels here come from the checks in
                // decideCareReminderAction.
                val notification = buildNotification(context, action)
                // A constant id means each new reminder replaces the previous one instead of
                // stacking.
                NotificationManagerCompat.from(context)
                    .notify(NotificationConstants.NOTIF_ID_CARE_DAILY, notification)
            }
        }
    }

    internal fun buildNotification(
        context: Context,
        action: CareReminderAction.Notify
    ): Notification {
        val openAppIntent = buildOpenAppPendingIntent(context)
        // Testi risolti nella lingua scelta nell'app; i label custom sono
        // mostrati così come inseriti dall'utente.
        val localizedContext = AppLocaleContext.wrap(context)
        // Resource labels are resolved in the app's chosen language. Custom labels pass through
        // unchanged.
        val items = action.labels.map { label ->
            when (label) {
                is CareLabel.Custom -> label.text
                is CareLabel.Res -> localizedContext.getString(label.resId)
            }
        }
        // One item per line, shown in the expanded BigTextStyle view.
        val itemsText = items.joinToString(separator = "\n")
        // The item count picks the plural form and also fills the format argument. For example,
        // three items select the plural form for 3, with 3 filled in.
        val title = localizedContext.resources.getQuantityString(
            R.plurals.daily_care_notification_title_format,
            items.size,
            items.size
        )
        return NotificationCompat.Builder(context, "channel_daily_care")
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(
                localizedContext.getString(R.string.daily_care_notification_compact_summary)
            )
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .setSummaryText(title)
                    .bigText(itemsText)
            )
            .setContentIntent(openAppIntent)
            .setAutoCancel(true)
            .build()
    }

    /**
     * Opens MainActivity with an extra that names the daily care tab.
     */
    private fun buildOpenAppPendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            // CLEAR_TOP brings an existing MainActivity to the front and removes activities above
            // it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("extra_target_tab", "daily_care")
        }
        // The fixed request code reuses the same PendingIntent slot. FLAG_UPDATE_CURRENT replaces
        // its extras, and FLAG_IMMUTABLE stops the sender from changing it.
        return PendingIntent.getActivity(
            context,
            NotificationConstants.RC_OPEN_APP_CARE_DAILY,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Holds a label unresolved, so the decision logic needs no Context.
     */
    sealed interface CareLabel {
        /** Risolto al render tramite `getString(resId)` sul context localizzato. */
        data class Res(@StringRes val resId: Int) : CareLabel

        /** Label custom in qualunque locale, mostrato verbatim. */
        data class Custom(val text: String) : CareLabel
    }

    /**
     * Drop carries a reason string, which handleAlarm only logs.
     */
    sealed interface CareReminderAction {
        data class Drop(val reason: String) : CareReminderAction
        data class Notify(val labels: List<CareLabel>) : CareReminderAction
    }

    companion object {
        private const val TAG = "CareReminderReceiver"

        /**
         * Pure function che decide l'azione del reminder. Nessun I/O.
         * Gate di master/category + filtro kind attive e
         * non-checked is centralizzato qui.
         */
        internal fun decideCareReminderAction(
            notificationsEnabled: Boolean,
            babyPresent: Boolean,
            todayEvents: List<DailyCareEntity>,
            kinds: List<CareKindEntity>,
            dailyCareEnabled: Boolean = true
        ): CareReminderAction {
            // Checks run in a fixed order and the first failing one names the reason.
            // Notifications are checked first, then the daily care category, then the baby.
            if (!notificationsEnabled) {
                return CareReminderAction.Drop("POST_NOTIFICATIONS disabled")
            }
            if (!dailyCareEnabled) {
                return CareReminderAction.Drop("category daily_care disabled")
            }
            if (!babyPresent) {
                return CareReminderAction.Drop("no active baby")
            }
            val activeKinds = kinds.filter { it.isActive }
            if (activeKinds.isEmpty()) {
                return CareReminderAction.Drop("no active care kinds")
            }
            // A kind counts as checked when any event today has its id, so duplicate events make
            // no difference.
            val checkedIds = todayEvents.map { it.careKindId }.toHashSet()
            val remaining = activeKinds
                .filterNot { checkedIds.contains(it.id) }
                .sortedWith(compareBy({ it.sortOrder }, { it.id }))
            if (remaining.isEmpty()) {
                return CareReminderAction.Drop("all items checked")
            }
            // Unchecked kinds with notifyEnabled off are still counted above. If only those
            // remain, the result is "nothing to notify" rather than "all items checked". For
            // example, kind A is checked and kind B is unchecked but has notify off: remaining is
            // [B], notifyItems is empty, and the result is Drop.
            val notifyItems = remaining.filter { it.notifyEnabled }
            if (notifyItems.isEmpty()) {
                return CareReminderAction.Drop("nothing to notify")
            }
            // A custom kind with a null customLabel is skipped. So is a seeded kind with no label
            // resource.
            val labels = notifyItems.mapNotNull { kind ->
                if (kind.isCustom) {
                    kind.customLabel?.let { CareLabel.Custom(it) }
                } else {
                    CareKindSeed.labelResFor(kind.id)?.let { CareLabel.Res(it) }
                }
            }
            // This check covers the case where every notify item was skipped above.
            if (labels.isEmpty()) {
                return CareReminderAction.Drop("nothing to notify")
            }
            return CareReminderAction.Notify(labels)
        }

        /**
         * Calcola il prossimo timestamp epoch (ms) corrispondente a
         * `minuteOfDay` su `clock` (funzione pura sul `Clock`).
         *
         * `minuteOfDay` ∈ 0..1439. Se già passato oggi, ritorna domani.
         */
        internal fun nextOccurrenceMs(minuteOfDay: Int, clock: Clock): Long {
            // The zone comes from the clock, so tests control both the instant and the zone.
            val zone = clock.zone
            val now = ZonedDateTime.ofInstant(Instant.ofEpochMilli(clock.millis()), zone)
            // For example, 450 gives 07:30. A value outside 0..1439 makes LocalTime.of throw. For
            // instance, 1440 asks for hour 24.
            val targetTime = LocalTime.of(minuteOfDay / 60, minuteOfDay % 60)
            val todayAt = now.toLocalDate().atTime(targetTime).atZone(zone)
            // The comparison is strict, so a target equal to now moves to tomorrow. For example,
            // at 08:00 with a target of 07:30, the result is tomorrow at 07:30.
            val candidate = if (todayAt.toInstant().toEpochMilli() > clock.millis()) {
                todayAt
            } else {
                // plusDays on ZonedDateTime keeps the local time of day across a DST change,
                // instead of adding a fixed 24 hours.
                todayAt.plusDays(1)
            }
            return candidate.toInstant().toEpochMilli()
        }
    }
}
