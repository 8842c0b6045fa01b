/*
 * Events the weight screen reacts to: a snackbar message resource, save, or delete.
 */
package com.zenravan.babymonito.feature.weight.ui

sealed class WeightUiEvent {
    data class ShowSnackbar(val messageRes: Int) : WeightUiEvent()
    data object Saved : WeightUiEvent()
    data object Deleted : WeightUiEvent()
}
