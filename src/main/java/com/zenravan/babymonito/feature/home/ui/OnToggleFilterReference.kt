/*
 * Passes the chosen TimelineFilter unchanged to the view model's onToggleFilter, as a one-argument
 * callback.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnToggleFilterReference(
    private val viewModel: HomeViewModel,
) : (TimelineFilter) -> Unit {
    override fun invoke(filter: TimelineFilter) {
        viewModel.onToggleFilter(filter)
    }
}
