/*
 * One-off form events: either show a snackbar whose text is a string resource ID, or navigate
 * back.
 */
package com.zenravan.babymonito.feature.diaper.ui

import androidx.annotation.StringRes

sealed class DiaperFormUiEvent {
    data class ShowSnackbar(@param:StringRes val messageRes: Int) : DiaperFormUiEvent()
    data object NavigateBack : DiaperFormUiEvent()
}
