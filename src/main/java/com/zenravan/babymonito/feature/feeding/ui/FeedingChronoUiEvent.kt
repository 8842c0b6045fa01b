/*
 * Events for the feeding chrono UI: navigate back, or show a snackbar whose text is a string
 * resource id.
 */
package com.zenravan.babymonito.feature.feeding.ui

import androidx.annotation.StringRes

sealed class FeedingChronoUiEvent {
    data object NavigateBack : FeedingChronoUiEvent()
    data class ShowSnackbar(@param:StringRes val messageRes: Int) : FeedingChronoUiEvent()
}
