/*
 * Passes a Long date value unchanged to onEditDiaperDateSelected on the held view model.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnEditDiaperDateSelectedReference(
    private val viewModel: HomeViewModel,
) : (Long) -> Unit {
    override fun invoke(date: Long) {
        viewModel.onEditDiaperDateSelected(date)
    }
}
