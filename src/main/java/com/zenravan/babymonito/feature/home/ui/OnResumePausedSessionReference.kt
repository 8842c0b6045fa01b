package com.zenravan.babymonito.feature.home.ui

/**
 * Holds only the view model and forwards each call to onResumePausedSession.
 */
private class OnResumePausedSessionReference(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onResumePausedSession()
    }
}
