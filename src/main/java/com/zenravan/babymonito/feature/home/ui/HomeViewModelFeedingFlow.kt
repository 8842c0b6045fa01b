/*
 * Streams feeding records for the first baby in the list from feedingRepository into the
 * collector, or emits one empty list when no baby exists.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.baby.data.BabyEntity

import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun HomeViewModel.emitFeedingForFirstBaby(
    collector: kotlinx.coroutines.flow.FlowCollector<Any?>,
    babies: List<BabyEntity>,
) {
    // Only the baby at index 0 is observed, and any further babies in the list are ignored.
    val firstBaby = babies.firstOrNull()
    val flow =
        if (firstBaby != null) {
            feedingRepository.observeForBaby(firstBaby.id)
        } else {
            flowOf(emptyList<com.zenravan.babymonito.feature.feeding.data.FeedingEntity>())
        }
    collector.emitAll(flow)
}
