package com.zenravan.babymonito.core

import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.dailycare.data.CareKindRepository
import com.zenravan.babymonito.feature.dailycare.data.DailyCareRepository
import com.zenravan.babymonito.feature.datatransfer.data.DataTransferRepository
import com.zenravan.babymonito.feature.diaper.data.DiaperRepository
import com.zenravan.babymonito.feature.feeding.data.ChronoSessionStore
import com.zenravan.babymonito.feature.feeding.data.FeedingRepository
import com.zenravan.babymonito.feature.medication.data.MedicationRepository
import com.zenravan.babymonito.feature.notification.BootReplayService
import com.zenravan.babymonito.feature.notification.CareReminderScheduler
import com.zenravan.babymonito.feature.notification.NotificationScheduler
import com.zenravan.babymonito.feature.weight.data.WeightRepository

import java.time.Clock

import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Manually wired dependency container for the application process.
 *
 * Exposes the clock, the deep-link event bus, and all repositories and services.
 */
interface AppContainer {
    /** Clock shared by repositories and schedulers. */
    val clock: Clock

    /** Bus for deep-link events. */
    val deepLinkBus: MutableSharedFlow<String>

    /** Data layer for babies. */
    val babyRepository: BabyRepository
    /** Data layer for feeding sessions. */
    val feedingRepository: FeedingRepository
    /** Data layer for diaper changes. */
    val diaperRepository: DiaperRepository
    /** Data layer for weight records. */
    val weightRepository: WeightRepository
    /** Data layer for medication notes. */
    val medicationRepository: MedicationRepository
    /** Data layer for daily-care logs. */
    val dailyCareRepository: DailyCareRepository

    /** Catalog of care-log kinds. */
    val careKindRepository: CareKindRepository
    /** Schedules local notifications. */
    val notificationScheduler: NotificationScheduler

    /**
     * Persisted user settings; the notification scheduler, care reminders and data transfer are
     * all wired against this one instance.
     */
    val userPreferencesRepository: UserPreferencesRepository
    /**
     * Feeding-feature session store, kept in its own DataStore rather than in the Room database.
     */
    val chronoSessionStore: ChronoSessionStore

    /** Schedules daily-care reminders. */
    val careReminderScheduler: CareReminderScheduler

    /** Re-arms one-shot alerts on boot / app start. */
    val bootReplayService: BootReplayService

    /**
     * Export and import of the stored data; exports are built from the database and pass through a
     * crypto engine.
     */
    val dataTransferRepository: DataTransferRepository

    /** Syncs the care-kind catalog into the database. */
    suspend fun initialize()
}
