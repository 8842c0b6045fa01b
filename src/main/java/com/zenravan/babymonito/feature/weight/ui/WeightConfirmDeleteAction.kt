/*
 * Zero-argument callback that calls the view model's onConfirmDelete when invoked.
 */
package com.zenravan.babymonito.feature.weight.ui

internal class WeightConfirmDeleteAction(
    private val viewModel: WeightViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onConfirmDelete()
    }
}
