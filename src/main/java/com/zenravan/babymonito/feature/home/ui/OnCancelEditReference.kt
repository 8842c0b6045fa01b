/*
 * Wraps the view model's onCancelEdit call as a no-argument function object.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnCancelEditReference(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onCancelEdit()
    }
}
