/*
 * Zero-argument callback that calls the view model's onIndicatorClick when invoked.
 */
package com.zenravan.babymonito.feature.weight.ui

internal class WeightIndicatorClickAction(
    private val viewModel: WeightViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onIndicatorClick()
    }
}
