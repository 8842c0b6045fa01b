/*
 * Turns weight UI events from a flow into user feedback. Saved and Deleted both trigger a
 * long-press haptic, while ShowSnackbar resolves its string resource through the context and
 * displays it.
 */
package com.zenravan.babymonito.feature.weight.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import kotlinx.coroutines.flow.FlowCollector

internal class WeightUiEventCollector(
    private val haptic: HapticFeedback,
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) : FlowCollector<WeightUiEvent> {
    override suspend fun emit(event: WeightUiEvent) {
        when (event) {
            is WeightUiEvent.Saved -> haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            is WeightUiEvent.Deleted -> haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            is WeightUiEvent.ShowSnackbar -> {
                val text = context.getString(event.messageRes)
                // showSnackbar suspends until the snackbar is dismissed or acted on, so the
                // collector waits before taking the next event.
                snackbarHostState.showSnackbar(text)
            }
        }
    }
}
