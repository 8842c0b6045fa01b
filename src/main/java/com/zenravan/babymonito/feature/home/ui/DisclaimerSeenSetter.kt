package com.zenravan.babymonito.feature.home.ui

/** Marks the disclaimer as acknowledged; delegates to [HomeViewModel.userPreferencesRepository]. */
internal class DisclaimerSeenSetter(private val model: HomeViewModel) {
    /**
     * Always writes true; nothing here clears the flag.
     */
    suspend operator fun invoke() {
        model.userPreferencesRepository.setDisclaimerSeen(true)
    }
}
