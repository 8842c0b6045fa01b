/*
 * Wraps onConfirmDelete on the held view model as a no-argument callback.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnConfirmDeleteReference(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onConfirmDelete()
    }
}
