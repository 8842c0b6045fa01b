/*
 * Wraps onSaveEdit on the held view model as a no-argument callback object.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnSaveEditReference(
    private val viewModel: HomeViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onSaveEdit()
    }
}
