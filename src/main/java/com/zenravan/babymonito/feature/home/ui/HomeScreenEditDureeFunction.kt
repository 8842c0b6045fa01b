/*
 * Forwards edited Duree text to the view model's onEditDureeChanged.
 */
package com.zenravan.babymonito.feature.home.ui

class HomeScreenEditDureeFunction(
	private val viewModel: HomeViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
		viewModel.onEditDureeChanged(value)
    }
}
