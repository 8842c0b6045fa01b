package com.zenravan.babymonito.feature.home.ui

/**
 * Holds only the view model and forwards each call to onDismissPausedResumeDialog.
 */
private class OnDismissPausedResumeDialogReference(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onDismissPausedResumeDialog()
    }
}
