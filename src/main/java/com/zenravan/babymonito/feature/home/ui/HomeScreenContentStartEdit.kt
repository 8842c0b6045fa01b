/*
 * Defers an edit request, passing the captured event to onStartEditEvent when invoked.
 */
package com.zenravan.babymonito.feature.home.ui

class HomeScreenContentStartEdit(
	private val onStartEditEvent: (BabyEvent) -> Unit,
	private val event: BabyEvent
) : () -> Unit {
    override fun invoke() {
        onStartEditEvent(event)
    }
}
