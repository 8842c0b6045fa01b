package com.zenravan.babymonito

import android.app.Application
import android.util.Log
import com.zenravan.babymonito.core.AppContainer
import com.zenravan.babymonito.core.AppContainerImpl
import com.zenravan.babymonito.core.AppLocaleContext
import com.zenravan.babymonito.core.NotificationConstants
import com.zenravan.babymonito.core.UserPreferencesRepositoryImpl
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionManager
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.feeding.notification.FeedingChronoService
import com.zenravan.babymonito.feature.notification.NotificationChannelsManager
import com.zenravan.babymonito.feature.notification.NotificationSchedulerAlarm
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first

/**
 * Application class custom.
 *
 * Costruisce l'AppContainer (manual DI, niente Hilt) prima che qualsiasi
 * Activity o Receiver parta. [container] e' lateinit perche' dipende dal Context.
 *
 * Lifecycle seguito: onCreate() -> init AppContainer -> canali notifica ->
 * hydrate del cronometro poppata -> migrazioni una-tantum (runOneTimeMigrations).
 */
class BabyMonitoApplication : Application() {

    /** Singleton applicativo. */
    lateinit var container: AppContainer
        private set

    /**
     * Singleton del cronometro poppata.
     * Fonte di verita' in-memory per la sessione attiva; viene popolato dall'hydrate
     * in onCreate a partire da ChronoSessionStore.
     *
     * Esposto come `val` (non lateinit) perche' non dipende dal Context: costruito
     * insieme all'Application.
     */
    val chronoSessionManager: ChronoSessionManager = ChronoSessionManager()

    /**
     * Scope dell'applicativo. Usato per lanciare operazioni di hydrate (cronometro
     * poppata) e migrazioni che devono vivere quanto il processo.
     * SupervisorJob evita che un fallimento di una coroutine figlia cancelli le altre.
     */
    val appScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        // Manual DI root.
        container = AppContainerImpl(this)

        // Fail-soft: se l'initialize fallisce l'app deve comunque partire,
        // non crashare al boot.
        try {
            // This blocks the main thread until initialize returns, so the container is ready
            // before the store, clock and preferences are read below.
            runBlocking { container.initialize() }
        } catch (e: Exception) {
            // Ri-lancia CancellationException per rispettare la cooperative cancellation.
            if (e is CancellationException) throw e
            Log.w(TAG, "AppContainer.initialize failed — non-fatal", e)
        }

        // Crea i canali notifica col contesto nella lingua dell'app. Idempotente.
        NotificationChannelsManager.ensureChannels(AppLocaleContext.wrap(this))

        // Hydrate del cronometro poppata dalla sessione persistita.
        // Pattern fail-soft: un eventuale throw non deve bloccare il boot dell'app.
        // Se non c'e' sessione attiva il ChronoSessionManager resta vuoto.
        // Se la sessione viene ripristinata si avvia FeedingChronoService.
        appScope.launch {
            try {
                // This takes a single snapshot of the stored session and does not keep observing
                // it.
                val stored = container.chronoSessionStore.activeSession.first()
                if (stored != null) {
                    val nowMs = container.clock.instant().toEpochMilli()
                    val sessionAgeMs = nowMs - stored.sessionStartTs
                    // Cap anti-stale a 3h: oltre, la sessione viene scartata
                    // senza riprendere il chrono.
                    // Age counts from sessionStartTs, not from the last resume, so a paused
                    // session is purged too. For example, 3h is 10_800_000 ms, and a session
                    // started 3h01m ago is dropped. A negative age, with the clock behind the
                    // start, is kept.
                    if (sessionAgeMs > NotificationConstants.MAX_SESSION_AGE_BEFORE_STALE_MS) {
                        Log.i(
                            TAG,
                            "BabyMetrics event=feeding_chrono_session_age_purge " +
                                "age_min=${sessionAgeMs / 60_000L} source=app_oncreate " +
                                "paused=${stored.isPaused}",
                        )
                        // Both the persisted store and the in-memory manager are cleared, so the
                        // stale session cannot come back on the next start.
                        container.chronoSessionStore.clear()
                        chronoSessionManager.clear()
                    } else {
                        // Se la sessione non era in pausa, il riferimento di ripresa
                        // riparte da `now`.
                        val sessionToPublish = if (!stored.isPaused) {
                            // Only a running session is re-anchored. A paused one keeps its stored
                            // timestamps unchanged.
                            // The time the running segment accrued so far moves into the active
                            // side's partial, so re-anchoring loses none of it.
                            val accruedMs = nowMs - (stored.segmentStartTs ?: nowMs)
                            stored.copy(
                                segmentStartTs = nowMs,
                                partialGaucheMs = stored.partialGaucheMs +
                                    if (stored.activeSein == Sein.GAUCHE) accruedMs else 0L,
                                partialDroiteMs = stored.partialDroiteMs +
                                    if (stored.activeSein == Sein.DROITE) accruedMs else 0L,
                            )
                        } else {
                            stored
                        }
                        chronoSessionManager.publish(sessionToPublish)
                        try {
                            // This is called after publish, so the manager already holds the
                            // session when the service is asked to start. A failure here is logged
                            // and does not undo the publish.
                            FeedingChronoService.start(this@BabyMonitoApplication)
                        } catch (e: Exception) {
                            if (e is CancellationException) throw e
                            Log.w(
                                TAG,
                                "FeedingChronoService.start (hydrate) failed — non-fatal",
                                e,
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Reaching markHydrated below also covers the case with no stored session, not
                // just failures.
                if (e is CancellationException) throw e
                Log.w(
                    TAG,
                    "ChronoSessionStore hydrate failed — proceeding with empty manager",
                    e,
                )
            } finally {
                // Anche in caso di failure segna hydrated=true,
                // cosi' l'UI non resta bloccata in attesa.
                chronoSessionManager.markHydrated()
            }
        }

        // The migrations read from the container, so this call must stay after the container is
        // assigned.
        runOneTimeMigrations()
    }

    /**
     * Riferimento al [Job] della migrazione di consolidamento dei care reminder, per
     * permettere ad altri componenti di attenderne la fine.
     * Volatile per visibilita' cross-thread.
     */
    @Volatile
    private var careReminderConsolidationMigrationJob: Job? = null

    /**
     * This is null until runOneTimeMigrations assigns the job.
     */
    fun getCareReminderConsolidationMigrationJob(): Job? = careReminderConsolidationMigrationJob

    /**
     * Il chiamante sospende finche' la migrazione in corso non finisce.
     * Se la migrazione e' gia' completata o non e' mai partita, ritorna subito.
     */
    suspend fun awaitCareReminderConsolidationMigration() {
        // Failures are caught inside the job, so join returning says nothing about whether the
        // migration succeeded.
        careReminderConsolidationMigrationJob?.join()
    }

    /**
     * Migrazioni one-time, eseguite in background scope
     * per non bloccare onCreate.
     */
    private fun runOneTimeMigrations() {
        // Both migrations run in parallel with the chrono hydrate on Dispatchers.IO, and their
        // order is not guaranteed.
        val userPrefs = container.userPreferencesRepository

        // Cleanup delle chiavi DataStore obsolete dei protocolli.
        // Idempotente via flag di migrazione completata.
        appScope.launch {
            try {
                // The done flag is set only after the purge returns. If the purge throws, it runs
                // again on the next launch.
                if (!userPrefs.protocolsPurgeMigrationDone.first()) {
                    userPrefs.purgeProtocolDataStoreKeys()
                    userPrefs.markProtocolsPurgeMigrationDone()
                    Log.i(TAG, "BabyMetrics event=protocols_purge_migration — DataStore keys cleaned")
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(TAG, "protocolsPurgeMigration failed — non-fatal", e)
            }
        }

        // Migrazione one-shot delle preferenze care reminder legacy verso un unico
        // orario: usa i minuti legacy del mattino se presenti, altrimenti 09:00 (540 min).
        //
        // Idempotente via flag di migrazione completata. Il job e' tracciato
        // per permettere l'attesa (vedi [awaitCareReminderConsolidationMigration]).
        careReminderConsolidationMigrationJob = appScope.launch {
            try {
                if (!userPrefs.careReminderConsolidationMigrationDone.first()) {
                    val legacyMorningMin = userPrefs.readLegacyMorningMinutesRaw()
                    // Only null falls back to 540. A stored 0 (midnight) is kept.
                    val targetMin = legacyMorningMin ?: UserPreferencesRepositoryImpl.DEFAULT_CARE_REMINDER_MINUTES
                    userPrefs.applyCareReminderConsolidationMigration(targetMin)
                    userPrefs.purgeCareSlotsAndQuietHoursDataStoreKeys()
                    // Cancella gli alarm morning/evening legacy; no-op se lo scheduler
                    // non e' basato su alarm.
                    (container.notificationScheduler as? NotificationSchedulerAlarm)
                        ?.cancelLegacyMorningEveningAlarms()
                    Log.i(
                        TAG,
                        "BabyMetrics event=care_reminder_consolidation_migration_ok " +
                            "value=$targetMin",
                    )
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.w(
                    TAG,
                    "BabyMetrics event=care_reminder_consolidation_migration_failed — non-fatal",
                    e,
                )
            }
        }
    }

    companion object {
        private const val TAG = "BabyMonitoApplication"
    }
}
