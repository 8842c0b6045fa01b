package com.zenravan.babymonito.feature.notification

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import com.zenravan.babymonito.core.NotificationConstants
import com.zenravan.babymonito.core.UserPreferencesRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Implémentation de [NotificationScheduler] via AlarmManager.
 *
 * Stratégie scheduling :
 *  - **Exact mode** : si la stratégie décidée par [decideExactStrategy] est EXACT,
 *    utiliser `setExact(RTC_WAKEUP, ...)`.
 *  - **Inexact fallback** : si `canScheduleExactAlarms()` retourne `false` (API 31+),
 *    ou si `setExact` lève une SecurityException (TOCTOU), fallback
 *    `setAndAllowWhileIdle()` pour que le rappel se déclenche quand même.
 *
 * L'appel `userPreferencesRepository.registerScheduledAlarm` est `suspend` : il est
 * donc lancé en coroutine fire-and-forget via un `CoroutineScope` injecté.
 *
 * Un seul PendingIntent alarm care est utilisé. Le registry DataStore stocke la
 * clé `"care:daily"`.
 */
class NotificationSchedulerAlarm(
    private val context: Context,
    private val userPreferencesRepository: UserPreferencesRepository,
    /**
     * Supplier lu à CHAQUE appel de schedule, pour qu'un toggle changé à chaud
     * prenne effet sans relancer l'app. Défaut `{ true }`.
     */
    private val isDailyCareCategoryEnabled: () -> Boolean = { true },
    /**
     * Scope fire-and-forget pour les écritures DataStore (register/unregister).
     */
    private val ioScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() +
            CoroutineExceptionHandler { _, throwable ->
                // Échec d'écriture du registry : log warning, le sweep boot rattrape.
                android.util.Log.w(
                    "NotificationSchedulerAlarm",
                    "registry write failed — recovery via boot defensive sweep",
                    throwable
                )
            }
    )
) : NotificationScheduler {

    companion object {
        private const val TAG = "NotificationSchedulerAlarm"

        /**
         * Pure helper (pas de Context) décidant l'[ExactStrategy] :
         *  - sdkInt < 31                                → EXACT (no SCHEDULE_EXACT_ALARM required pre-S)
         *  - sdkInt >= 31 && canScheduleExact = true   → EXACT
         *  - sdkInt >= 31 && canScheduleExact = false  → INEXACT (~9 min Doze, setAndAllowWhileIdle)
         */
        internal fun decideExactStrategy(sdkInt: Int, canScheduleExact: Boolean): ExactStrategy = when {
            // Before API 31 no permission gates setExact, so EXACT is always chosen.
            sdkInt < 31 -> ExactStrategy.EXACT
            canScheduleExact -> ExactStrategy.EXACT
            else -> ExactStrategy.INEXACT
        }
    }

    /**
     * Gate appliquant le toggle utilisateur ([isDailyCareCategoryEnabled] pour la
     * catégorie `DAILY_CARE`) avant tout scheduling.
     *
     * @param category catégorie applicable — ici `DAILY_CARE`.
     * @param registryKey clé de registre DataStore retirée quand le toggle est off.
     * @param cancelExisting opérations natives à exécuter quand le toggle est désactivé.
     * @return `true` si le scheduling DOIT être court-circuité (toggle off),
     *   `false` si le scheduling peut continuer (toggle on).
     */
    private fun skipScheduleIfCategoryDisabled(
        category: NotificationCategory,
        registryKey: String,
        cancelExisting: () -> Unit,
    ): Boolean {
        // A when expression over the enum must be exhaustive, so a new category does not compile
        // until it gets a toggle here.
        val isEnabled = when (category) {
            NotificationCategory.DAILY_CARE -> isDailyCareCategoryEnabled()
        }
        return if (!isEnabled) {
            android.util.Log.i(
                TAG,
                "category ${category.name} disabled — skip schedule for $registryKey",
            )
            // The native alarm is cancelled synchronously; only the registry removal is
            // fire-and-forget, and its failure is just logged.
            cancelExisting()
            ioScope.launch { userPreferencesRepository.unregisterScheduledAlarm(registryKey) }
            true
        } else {
            false
        }
    }

    private fun cancelExistingCareAlarm() {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so there is nothing
        // to cancel.
        val pi = buildCarePendingIntent(PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
        if (pi != null) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(pi)
            // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups return null.
            pi.cancel()
        }
    }

    // Throws IllegalArgumentException for any slotKey other than "daily", before any alarm or
    // registry change.
    override fun scheduleCareReminder(slotKey: String, triggerAtMs: Long) {
        // Seul le slot "daily" est accepté.
        require(slotKey == "daily") {
            "scheduleCareReminder: invalid slotKey=$slotKey"
        }
        val registryKey = "care:$slotKey"
        // Toggle off → annulation de l'alarme existante + purge du registry, pas de schedule.
        if (skipScheduleIfCategoryDisabled(NotificationCategory.DAILY_CARE, registryKey, ::cancelExistingCareAlarm)) return
        // The single request code means FLAG_UPDATE_CURRENT reuses the same PendingIntent, so
        // AlarmManager replaces the previous daily alarm instead of adding one.
        val pi = buildCarePendingIntent(PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE) ?: return
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // A SecurityException from setExact falls back to the inexact call; other exceptions
        // propagate and skip the registry write.
        try {
            // The permission is read on every call, so a grant or revoke takes effect on the next
            // schedule.
            val strategy = decideExactStrategy(Build.VERSION.SDK_INT, canScheduleExact(am))
            when (strategy) {
                ExactStrategy.EXACT -> {
                    // setExact is not allowed to fire during Doze idle, so it may wait for a
                    // maintenance window.
                    am.setExact(AlarmManager.RTC_WAKEUP, triggerAtMs, pi)
                }
                ExactStrategy.INEXACT -> {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMs, pi)
                    android.util.Log.w(
                        TAG,
                        "EXACT_ALARM denied — fallback setAndAllowWhileIdle() (Doze-aware ~9min) for careSlot=$slotKey",
                    )
                }
            }
        } catch (e: SecurityException) {
            // Permission révoquée entre le check et l'appel (TOCTOU).
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMs, pi)
            android.util.Log.w(
                TAG,
                "SecurityException on exact alarm (TOCTOU) — fallback setAndAllowWhileIdle() for careSlot=$slotKey",
                e,
            )
        }

        // Runs only after an alarm was set; the write may finish after this method returns.
        ioScope.launch { userPreferencesRepository.registerScheduledAlarm(registryKey) }
    }

    // With no pending alarm, only the notification dismissal and registry removal take effect.
    override fun cancelCareReminder(slotKey: String) {
        require(slotKey == "daily") {
            "cancelCareReminder: invalid slotKey=$slotKey"
        }
        val pi = buildCarePendingIntent(PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
        if (pi != null) {
            val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            am.cancel(pi)
            pi.cancel()
        }
        // Dismisses a posted notification with id 3000, the same number as the alarm request code.
        NotificationManagerCompat.from(context).cancel(NotificationConstants.NOTIF_ID_CARE_DAILY)

        // Fire-and-forget DataStore write (contrat interface non-suspend).
        ioScope.launch {
            // Same "care:" prefix as scheduleCareReminder, so the unregister hits the key
            // registered there.
            userPreferencesRepository.unregisterScheduledAlarm("care:$slotKey")
        }
    }

    private fun buildCarePendingIntent(flags: Int): PendingIntent? {
        // Action, component and request code 3000 must match across schedule and cancel lookups;
        // PendingIntent matching ignores extras.
        val intent = Intent(context, CareReminderReceiver::class.java).apply { action = "com.zenravan.babymonito.CARE_REMINDER" }
        return PendingIntent.getBroadcast(
            context, 3000, intent, flags,
        )
    }

    /**
     * Cleanup of the legacy morning/evening care alarms (request codes 3000 and 3001)
     * and of their posted notifications (ids 3000 and 3001).
     *
     * Idempotent: only alarms whose PendingIntent still exists are cancelled.
     */
    fun cancelLegacyMorningEveningAlarms() {
        // 3000 is also the request code buildCarePendingIntent uses, so this cancels the current
        // daily alarm as well as the legacy one.
        listOf(
            3000,
            3001,
        ).forEach { rc ->
            // FLAG_NO_CREATE returns the PendingIntent only if it ALREADY exists,
            // so no new PendingIntent is created just to cancel it.
            val intent = Intent(context, CareReminderReceiver::class.java).apply {
                action = "com.zenravan.babymonito.CARE_REMINDER"
            }
            val pi = PendingIntent.getBroadcast(
                context, rc, intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE,
            )
            if (pi != null) {
                val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                am.cancel(pi)
                pi.cancel()
                android.util.Log.i(TAG, "cancelLegacyMorningEveningAlarms: cancelled rc=$rc")
            }
        }
        // Also dismiss any legacy notifications currently posted.
        val nm = androidx.core.app.NotificationManagerCompat.from(context)
        // Same id cancelCareReminder dismisses, so a currently posted daily notification is
        // removed too.
        nm.cancel(3000)
        nm.cancel(3001)
    }

    /**
     * AlarmManager.canScheduleExactAlarms disponible API 31+ uniquement.
     * Pré-S : assume `true`.
     */
    private fun canScheduleExact(am: AlarmManager): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) am.canScheduleExactAlarms() else true
}
