package com.zenravan.babymonito.feature.dailycare.ui

/**
 * One-shot UI events for the daily-care screens.
 */
sealed class DailyCareUiEvent {
    /**
     * Carries a string resource id rather than resolved text.
     */
    data class ShowSnackbar(val messageRes: Int) : DailyCareUiEvent()
}
