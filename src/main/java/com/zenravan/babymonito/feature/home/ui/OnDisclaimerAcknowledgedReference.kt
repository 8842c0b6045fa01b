package com.zenravan.babymonito.feature.home.ui

/**
 * Holds only the view model and forwards each call to onDisclaimerAcknowledged.
 */
private class OnDisclaimerAcknowledgedReference(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onDisclaimerAcknowledged()
    }
}
