/*
 * Passes a Long date value unchanged to the view model's onEditDateSelected.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnEditDateSelectedReference(
    private val viewModel: HomeViewModel,
) : (Long) -> Unit {
    override fun invoke(date: Long) {
        viewModel.onEditDateSelected(date)
    }
}
