package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import com.zenravan.babymonito.ui.components.NextFeedingHintState

/**
 * Immutable snapshot of everything the home screen needs to render.
 * New snapshots are produced via `copy()`.
 */
data class HomeUiState(
    // --- Disclaimer dialog -------------------------------------------------
    val disclaimerVisible: Boolean = false,
    val disclaimerAcknowledging: Boolean = false,

    // --- Baby headline -----------------------------------------------------
    /** Structured baby age, or `null` when it is not available. */
    val babyAge: BabyAgeDisplay? = null,
    /** Baby's name, or `null` when none is known. */
    val babyName: String? = null,
    /** Baby's birthdate in epoch millis, or `null` when none is known. */
    val birthdateMs: Long? = null,
    /** String resource id of the greeting, or `null`. */
    val greetingRes: Int? = null,

    // --- Raw domain data ---------------------------------------------------
    val feedingEvents: List<FeedingEntity> = emptyList(),
    val dailyCareEvents: List<DailyCareEntity> = emptyList(),
    val medicationNotes: List<MedicationNoteEntity> = emptyList(),
    val weightEvents: List<WeightEntity> = emptyList(),

    // --- Timeline state ----------------------------------------------------
    val babyEvents: List<BabyEvent> = emptyList(),
    /** Events before the selected timeline filter is applied. */
    val babyEventsUnfiltered: List<BabyEvent> = emptyList(),
    val timelineRows: List<TimelineRow> = emptyList(),
    val selectedFilter: TimelineFilter? = null,
    val pendingDelete: BabyEventTarget? = null,
    val editingEvent: EditEventState? = null,

    // --- Prediction hint ---------------------------------------------------
    val feedingHint: NextFeedingHintState? = null,

    // --- Active chrono -----------------------------------------------------
    val activeChrono: ActiveChrono? = null,
    val pausedResumeDialogVisible: Boolean = false,
    val feedingEditResumeVisible: Boolean = false,

    // --- Exact-alarms banner -----------------------------------------------
    val exactAlarmsBanner: BannerVisibility = BannerVisibility.Hidden,
    val exactAlarmBannerSnoozedUntilMs: Long = 0L,
)
