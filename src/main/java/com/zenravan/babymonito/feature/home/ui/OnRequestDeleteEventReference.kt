/*
 * Passes the BabyEventTarget unchanged to the view model's onRequestDeleteEvent, as a one-argument
 * callback.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnRequestDeleteEventReference(
    private val viewModel: HomeViewModel,
) : (BabyEventTarget) -> Unit {
    override fun invoke(target: BabyEventTarget) {
        viewModel.onRequestDeleteEvent(target)
    }
}
