/*
 * One-shot onboarding events: navigate home, or show a snackbar from a string resource.
 */
package com.zenravan.babymonito.feature.baby.ui

sealed class OnboardingUiEvent {
    data object NavigateToHome : OnboardingUiEvent()

    data class ShowSnackbar(val messageRes: Int) : OnboardingUiEvent()
}
