/*
 * Zero-argument callback that calls the view model's onOpenDialog when invoked.
 */
package com.zenravan.babymonito.feature.weight.ui

internal class WeightOpenDialogAction(
    private val viewModel: WeightViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onOpenDialog()
    }
}
