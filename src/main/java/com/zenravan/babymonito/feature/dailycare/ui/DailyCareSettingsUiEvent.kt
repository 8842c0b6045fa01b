package com.zenravan.babymonito.feature.dailycare.ui

/** One-shot UI actions for the care kinds settings screen. */
sealed class DailyCareSettingsUiEvent {
    /**
     * messageRes is a string resource id, resolved with getString when the snackbar is shown.
     */
    data class ShowSnackbar(val messageRes: Int) : DailyCareSettingsUiEvent()
}
