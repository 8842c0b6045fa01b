/*
 * Drains the view model's event stream, resolves each snackbar event's string resource, and shows
 * it on the given host.
 */
package com.zenravan.babymonito.feature.dailycare.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState

/**
 * Collects [DailyCareSettingsUiEvent]s and renders them as snackbars.
 */
suspend fun collectDailyCareSettingsEvents(
    viewModel: DailyCareSettingsViewModel,
    snackbarHostState: SnackbarHostState,
    context: Context,
) {
    // Each showSnackbar call suspends until the snackbar is dismissed, so later events wait until
    // then.
    viewModel.events.collect { event ->
        when (event) {
            is DailyCareSettingsUiEvent.ShowSnackbar ->
                snackbarHostState.showSnackbar(context.getString(event.messageRes))
        }
    }
}
