/*
 * Zero-argument callback that calls the view model's onCancelDelete when invoked.
 */
package com.zenravan.babymonito.feature.weight.ui

internal class WeightCancelDeleteAction(
    private val viewModel: WeightViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onCancelDelete()
    }
}
