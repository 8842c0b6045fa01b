/*
 * Passes an hour and minute, unchanged and in order, to the view model's onEditDiaperTimeSelected.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnEditDiaperTimeSelectedReference(
    private val viewModel: HomeViewModel,
) : (Int, Int) -> Unit {
    override fun invoke(
        hour: Int,
        minute: Int,
    ) {
        viewModel.onEditDiaperTimeSelected(hour, minute)
    }
}
