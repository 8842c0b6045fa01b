/*
 * Passes an hour and minute, unchanged and in order, to the view model's onEditCareTimeSelected.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnEditCareTimeSelectedReference(
    private val viewModel: HomeViewModel,
) : (Int, Int) -> Unit {
    override fun invoke(
        hour: Int,
        minute: Int,
    ) {
        viewModel.onEditCareTimeSelected(hour, minute)
    }
}
