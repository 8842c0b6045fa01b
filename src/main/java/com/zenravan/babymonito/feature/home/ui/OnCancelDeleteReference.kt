/*
 * Wraps the view model's onCancelDelete call as a no-argument function object.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnCancelDeleteReference(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onCancelDelete()
    }
}
