/*
 * Routes an edit request for a timeline event to the view model's onStartEditEvent.
 */
package com.zenravan.babymonito.feature.home.ui

class HomeScreenStartEditEventFunction(
	private val viewModel: HomeViewModel
) : (BabyEvent) -> Unit {
    override fun invoke(event: BabyEvent) {
		viewModel.onStartEditEvent(event)
    }
}
