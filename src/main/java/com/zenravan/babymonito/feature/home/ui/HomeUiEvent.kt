package com.zenravan.babymonito.feature.home.ui

/**
 * Transient events emitted by [HomeViewModel] and consumed by the UI.
 */
sealed class HomeUiEvent {
    /** Show a snackbar with a string resource message. */
    data class ShowSnackbar(val messageRes: Int) : HomeUiEvent()

    /** Ask UI to navigate to the feeding chrono screen. */
    object NavigateToFeedingChrono : HomeUiEvent()

    /** Signal that feeding data was updated. */
    object FeedingUpdated : HomeUiEvent()
    /** Signal that diaper data was updated. */
    object DiaperUpdated : HomeUiEvent()
    /** Signal that daily care data was updated. */
    object DailyCareUpdated : HomeUiEvent()
}
