/*
 * Passes the chosen Sein value to the view model's onEditSeinSelected handler when invoked.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.feeding.data.Sein

class HomeScreenEditSeinFunction(
	private val viewModel: HomeViewModel
) : (Sein) -> Unit {
    override fun invoke(sein: Sein) {
		viewModel.onEditSeinSelected(sein)
    }
}
