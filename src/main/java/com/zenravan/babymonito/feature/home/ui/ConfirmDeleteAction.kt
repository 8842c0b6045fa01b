/*
 * Carries out a confirmed delete of one timeline entry by routing its id to the repository that
 * owns that entry type, then turns any failure into a snackbar event on the model.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.R

import java.util.concurrent.CancellationException

// Supprime l'entrée ciblée ; en cas d'échec, affiche un snackbar propre au type d'entrée.
// Une CancellationException est relancée.
internal class ConfirmDeleteAction(
    private val target: BabyEventTarget,
    private val model: HomeViewModel,
) {
    suspend operator fun invoke() {
        try {
            // Daily-care entries are unchecked rather than deleted, and medication notes need the
            // baby id as well as the note id.
            when (target) {
                is BabyEventTarget.Feeding -> model.feedingRepository.deleteById(target.id)
                is BabyEventTarget.Diaper -> model.diaperRepository.deleteById(target.id)
                is BabyEventTarget.DailyCare -> model.dailyCareRepository.uncheck(target.id)
                is BabyEventTarget.MedicationNote -> model.medicationRepository.deleteNote(target.babyId, target.id)
                is BabyEventTarget.Weight -> model.weightRepository.deleteById(target.id)
            }
        } catch (e: CancellationException) {
            // Cancellation must propagate, or the broad Exception catch below would swallow it and
            // report a cancelled delete as an error.
            throw e
        } catch (e: Exception) {
            // Feeding and diaper failures get their own messages, while the other three entry
            // types share the generic timeline message.
            val errorRes = when (target) {
                is BabyEventTarget.Feeding -> R.string.feeding_history_delete_error
                is BabyEventTarget.Diaper -> R.string.diaper_history_delete_error
                is BabyEventTarget.DailyCare,
                is BabyEventTarget.MedicationNote,
                is BabyEventTarget.Weight -> R.string.timeline_delete_error
            }
            // The failure is reported through the model's event channel instead of being thrown,
            // so the caller never sees the exception.
            model._events.send(HomeUiEvent.ShowSnackbar(errorRes))
        }
    }
}
