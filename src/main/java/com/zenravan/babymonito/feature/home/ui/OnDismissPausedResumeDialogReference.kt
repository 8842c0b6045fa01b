/*
 * Forwards each invocation to onDismissPausedResumeDialog on the held view model, taking no
 * arguments.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnDismissPausedResumeDialogReference(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onDismissPausedResumeDialog()
    }
}
