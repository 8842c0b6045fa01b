package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein

/**
 * Fenêtre, après la fin d'une tétée chrono, pendant laquelle elle peut encore être reprise.
 */
const val FEEDING_RESUME_WINDOW_MS: Long = 20L * 60L * 1000L

/** Pure predicate. */
fun isFeedingResumable(
    type: FeedingType,
    seinDebut: Sein?,
    feedingStartMs: Long,
    endTimestampMs: Long,
    nowMs: Long,
    hasActiveChronoSession: Boolean,
): Boolean =
    type == FeedingType.CHRONO &&
        seinDebut != null &&
        !hasActiveChronoSession &&
        endTimestampMs > feedingStartMs &&
        nowMs - endTimestampMs in 0 until FEEDING_RESUME_WINDOW_MS
