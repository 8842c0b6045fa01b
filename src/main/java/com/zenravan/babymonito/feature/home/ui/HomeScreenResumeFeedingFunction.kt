/*
 * Forwards a feeding id to the view model to resume that feeding.
 */
package com.zenravan.babymonito.feature.home.ui

class HomeScreenResumeFeedingFunction(
	private val viewModel: HomeViewModel
) : (Long) -> Unit {
    override fun invoke(id: Long) {
		viewModel.onResumeFeeding(id)
    }
}
