/*
 * One-off outcomes of medication actions. ShowSnackbar carries a string resource id.
 */
package com.zenravan.babymonito.feature.medication.ui

sealed class MedicationUiEvent {
    data object Saved : MedicationUiEvent()
    data object Deleted : MedicationUiEvent()
    data class ShowSnackbar(val messageRes: Int) : MedicationUiEvent()
}
