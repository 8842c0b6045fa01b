/*
 * Passes an Int quantity unchanged to the view model's onEditDiaperStoolQuantitySelected, as a
 * one-argument callback.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnEditDiaperStoolQuantitySelectedReference(
    private val viewModel: HomeViewModel,
) : (Int) -> Unit {
    override fun invoke(quantity: Int) {
        viewModel.onEditDiaperStoolQuantitySelected(quantity)
    }
}
