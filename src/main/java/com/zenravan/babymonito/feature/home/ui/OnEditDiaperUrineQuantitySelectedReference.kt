/*
 * Passes an Int quantity unchanged to the view model's onEditDiaperUrineQuantitySelected, as a
 * one-argument callback.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnEditDiaperUrineQuantitySelectedReference(
    private val viewModel: HomeViewModel,
) : (Int) -> Unit {
    override fun invoke(quantity: Int) {
        viewModel.onEditDiaperUrineQuantitySelected(quantity)
    }
}
