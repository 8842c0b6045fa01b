package com.zenravan.babymonito.feature.home.ui

import kotlinx.serialization.Serializable

/**
 * UI state for whichever event the user is currently editing.
 */
@Serializable
sealed interface EditEventState {
    @Serializable
    data class Feeding(val state: FeedingEditState) : EditEventState

    @Serializable
    data class Diaper(val state: DiaperEditState) : EditEventState

    @Serializable
    data class DailyCare(val state: DailyCareEditState) : EditEventState
}
