/*
 * Wraps onResumePausedSession on the held view model as a no-argument callback.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnResumePausedSessionReference(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onResumePausedSession()
    }
}
