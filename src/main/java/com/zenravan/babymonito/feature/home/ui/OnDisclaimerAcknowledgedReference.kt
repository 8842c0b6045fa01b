/*
 * Forwards each invocation to onDisclaimerAcknowledged on the held view model, taking no
 * arguments.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnDisclaimerAcknowledgedReference(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onDisclaimerAcknowledged()
    }
}
