/*
 * Builds the application's object graph by hand: one Room database, DataStore-backed preference
 * and session stores, and the repositories and services that sit on them. Every dependency is a
 * lazy property, so nothing is created until it is first read, and properties that refer to each
 * other are built in whatever order the first access pulls them in. The notification scheduler
 * reads the daily-care preference through a live state flow rather than a copied value. Callers
 * run initialize to sync the care-kind catalog into the database.
 */
package com.zenravan.babymonito.core

import android.content.Context

import androidx.core.app.NotificationManagerCompat

import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.core.crypto.CryptoEngine
import com.zenravan.babymonito.core.crypto.CryptoEngineImpl
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.dailycare.data.CareKindRepository
import com.zenravan.babymonito.feature.dailycare.data.DailyCareRepository
import com.zenravan.babymonito.feature.datatransfer.data.DataTransferRepository
import com.zenravan.babymonito.feature.datatransfer.data.DataTransferRepositoryImpl
import com.zenravan.babymonito.feature.datatransfer.data.ExportPayloadAssembler
import com.zenravan.babymonito.feature.datatransfer.data.ImportPayloadApplierImpl
import com.zenravan.babymonito.feature.diaper.data.DiaperRepository
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionStore
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionStoreImpl
import com.zenravan.babymonito.feature.feeding.data.FeedingRepository
import com.zenravan.babymonito.feature.feeding.data.chronoSessionDataStore
import com.zenravan.babymonito.feature.medication.data.MedicationRepository
import com.zenravan.babymonito.feature.notification.BootReplayService
import com.zenravan.babymonito.feature.notification.CareReminderScheduler
import com.zenravan.babymonito.feature.notification.NotificationScheduler
import com.zenravan.babymonito.feature.notification.NotificationSchedulerAlarm
import com.zenravan.babymonito.feature.weight.data.WeightRepository

import java.time.Clock

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.runBlocking

/**
 * Concrete implementation of [AppContainer].
 *
 * Repositories and services are created lazily on first access, backed by the Room
 * database and DataStore.
 */
@Suppress("TooManyFunctions")
class AppContainerImpl(context: Context) : AppContainer {

    /**
     * The application context is kept so this process-wide container never holds on to an Activity
     * passed in by a caller.
     */
    private val appContext: Context = context.applicationContext

    /**
     * The database is opened on the first repository access, and every DAO below comes from this
     * one instance.
     */
    private val db by lazy { AppDatabase.getInstance(appContext) }

    /**
     * Clock.systemDefaultZone captures the default time zone when the container is constructed, so
     * a later change to the JVM default zone is not seen by this clock.
     */
    override val clock: Clock = Clock.systemDefaultZone()

    /**
     * With a SupervisorJob, a failing child coroutine does not cancel its siblings or the scope;
     * work runs on the IO dispatcher.
     */
    internal val applicationScope: CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * There is no replay and one extra slot, so tryEmit does not fail. If two links arrive before
     * a collector resumes, DROP_OLDEST keeps only the second; with no collector at all, the event
     * is lost.
     */
    override val deepLinkBus: MutableSharedFlow<String> =
        MutableSharedFlow(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    override val babyRepository: BabyRepository by lazy { BabyRepository(db.babyDao()) }
    override val feedingRepository: FeedingRepository by lazy { FeedingRepository(db.feedingDao()) }
    override val diaperRepository: DiaperRepository by lazy { DiaperRepository(db.diaperDao()) }
    override val weightRepository: WeightRepository by lazy { WeightRepository(db.weightDao()) }
    override val medicationRepository: MedicationRepository by lazy {
        MedicationRepository(db.medicationNoteDao())
    }
    override val dailyCareRepository: DailyCareRepository by lazy {
        DailyCareRepository(db.dailyCareDao())
    }
    override val careKindRepository: CareKindRepository by lazy {
        CareKindRepository(db.careKindDao())
    }
    /**
     * This is private and is reached only through initialize.
     */
    private val careKindCatalogSync: CareKindCatalogSync by lazy {
        CareKindCatalogSync(db.careKindDao(), db)
    }

    /**
     * Live mirror of [UserPreferencesRepository.notificationsCategoryDailyCareEnabled]. The scheduler
     * reads it through a lambda, so it sees the current value rather than a snapshot taken at wiring time.
     */
    private val dailyCareCategoryState: StateFlow<Boolean> by lazy {
        // Starts collecting on first access to this property and waits until DataStore emits its
        // first value, so the stored preference is known before the value is read.
        runBlocking {
            // Because of runBlocking, the first read of this property blocks the calling thread
            // until DataStore emits its first value.
            userPreferencesRepository.notificationsCategoryDailyCareEnabled.stateIn(
                scope = applicationScope,
            )
        }
    }
    override val notificationScheduler: NotificationScheduler by lazy {
        // The lambda defers creating the daily-care state until the scheduler first asks for it,
        // so building the scheduler itself does not block.
        NotificationSchedulerAlarm(
            appContext,
            userPreferencesRepository,
            isDailyCareCategoryEnabled = { dailyCareCategoryState.value },
        )
    }
    override val userPreferencesRepository: UserPreferencesRepository by lazy {
        UserPreferencesRepositoryImpl(appContext.userPreferencesDataStore)
    }

    /**
     * The first call creates the database if no repository has opened it yet.
     */
    override suspend fun initialize() {
        careKindCatalogSync.syncFromCatalog()
    }

    override val chronoSessionStore: ChronoSessionStore by lazy {
        ChronoSessionStoreImpl(appContext.chronoSessionDataStore)
    }

    override val careReminderScheduler: CareReminderScheduler by lazy {
        // Building this also builds notificationScheduler and userPreferencesRepository if they do
        // not exist yet.
        CareReminderScheduler(notificationScheduler, userPreferencesRepository, clock)
    }

    /**
     * Re-arms the one-shot alerts after boot-complete / app start. Waits for the care-reminder
     * consolidation migration to finish and checks whether OS-level notifications are enabled.
     */
    override val bootReplayService: BootReplayService by lazy {
        // The whole container is passed in, so the service resolves its repositories through these
        // lazy properties. The notifications check is evaluated on each call, so it follows the
        // current OS setting. When the context is not BabyMonitoApplication, the gate yields null
        // without waiting.
        BootReplayService(
            this,
            clock = clock,
            notificationsEnabledProvider = { NotificationManagerCompat.from(appContext).areNotificationsEnabled() },
            migrationGate = { (appContext as? BabyMonitoApplication)?.awaitCareReminderConsolidationMigration() },
        )
    }

    /** One instance shared by the import/export flow. */
    private val cryptoEngine: CryptoEngine by lazy { CryptoEngineImpl() }

    /**
     * Export assembles a dump from the database via [ExportPayloadAssembler]; import applies a
     * payload through [ImportPayloadApplierImpl].
     */
    override val dataTransferRepository: DataTransferRepository by lazy {
        // One assembler is built per container, and each export calls assemble again, so every
        // dump reads the database as it is at that moment.
        val assembler = ExportPayloadAssembler(
            database = db,
            userPreferencesRepository = userPreferencesRepository,
            babyRepository = babyRepository,
            clock = clock,
        )
        // The import applier gets the database together with every DAO. After an import, the
        // scheduler and boot-replay service passed here are available to re-arm alerts.
        DataTransferRepositoryImpl(
            dataDumpProvider = { assembler.assemble() },
            cryptoEngine = cryptoEngine,
            clock = clock,
            importPayloadApplier = ImportPayloadApplierImpl(
                database = db,
                babyDao = db.babyDao(),
                feedingDao = db.feedingDao(),
                diaperDao = db.diaperDao(),
                weightDao = db.weightDao(),
                medicationNoteDao = db.medicationNoteDao(),
                dailyCareDao = db.dailyCareDao(),
                careKindDao = db.careKindDao(),
                userPreferencesRepository = userPreferencesRepository,
            ),
            userPreferencesRepository = userPreferencesRepository,
            careReminderScheduler = careReminderScheduler,
            bootReplayService = bootReplayService,
        )
    }
}
