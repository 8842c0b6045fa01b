/*
 * Events for the feeding form UI: navigate back, or show a snackbar from a string resource id.
 */
package com.zenravan.babymonito.feature.feeding.ui

import androidx.annotation.StringRes

sealed class FeedingFormUiEvent {
    data object NavigateBack : FeedingFormUiEvent()
    data class ShowSnackbar(@param:StringRes val messageRes: Int) : FeedingFormUiEvent()
}
