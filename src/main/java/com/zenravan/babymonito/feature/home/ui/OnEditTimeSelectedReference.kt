/*
 * Passes an hour and minute, unchanged and in order, to the view model's onEditTimeSelected.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnEditTimeSelectedReference(
    private val viewModel: HomeViewModel,
) : (Int, Int) -> Unit {
    override fun invoke(
        hour: Int,
        minute: Int,
    ) {
        viewModel.onEditTimeSelected(hour, minute)
    }
}
