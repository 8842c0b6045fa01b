/*
 * Turns a timeline event into a delete target and hands it to the delete callback when invoked.
 */
package com.zenravan.babymonito.feature.home.ui

class HomeScreenContentDeleteRequest(
	private val onRequestDeleteEvent: (BabyEventTarget) -> Unit,
	private val event: BabyEvent
) : () -> Unit {
    override fun invoke() {
        // Each event kind maps to its matching target by id; medication notes also carry the baby
        // id from their entity.
        onRequestDeleteEvent(when (event) { is BabyEvent.Feeding -> BabyEventTarget.Feeding(event.id); is BabyEvent.Diaper -> BabyEventTarget.Diaper(event.id); is BabyEvent.DailyCare -> BabyEventTarget.DailyCare(event.id); is BabyEvent.MedicationNote -> BabyEventTarget.MedicationNote(event.id, event.entity.babyId); is BabyEvent.Weight -> BabyEventTarget.Weight(event.id) })
    }
}
