/*
 * Zero-argument callback that calls the view model's onCloseOutlierExplanation whenever it is
 * invoked.
 */
package com.zenravan.babymonito.feature.weight.ui

internal class WeightCloseOutlierExplanationAction(
    private val viewModel: WeightViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.onCloseOutlierExplanation()
    }
}
