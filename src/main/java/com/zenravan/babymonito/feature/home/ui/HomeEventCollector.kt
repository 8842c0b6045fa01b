/*
 * Maps each home UI event to its side effect: a snackbar whose text comes from a string resource,
 * a long-press haptic for feeding, diaper or daily care updates, or the navigation callback.
 */
package com.zenravan.babymonito.feature.home.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.flow.FlowCollector

internal class HomeEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
    private val haptic: HapticFeedback,
    private val onNavigateToFeedingChrono: () -> Unit,
) : FlowCollector<HomeUiEvent> {
    override suspend fun emit(event: HomeUiEvent) {
        // showSnackbar suspends until the snackbar is dismissed, so emit does not return and the
        // next event waits meanwhile.
        when (event) {
            is HomeUiEvent.ShowSnackbar -> snackbarHostState.showSnackbar(
                context.getString(event.messageRes),
            )
            is HomeUiEvent.FeedingUpdated, is HomeUiEvent.DiaperUpdated,
            is HomeUiEvent.DailyCareUpdated,
            -> haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            is HomeUiEvent.NavigateToFeedingChrono -> onNavigateToFeedingChrono()
        }
    }
}
