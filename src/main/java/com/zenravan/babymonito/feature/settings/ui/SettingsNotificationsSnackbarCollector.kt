/*
 * Shows each settings UI event as a snackbar, reading the message text from the event's string
 * resource through the supplied context.
 */
package com.zenravan.babymonito.feature.settings.ui

import android.content.Context

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.flow.FlowCollector

internal class SettingsNotificationsSnackbarCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context,
) : FlowCollector<SettingsUiEvent> {
    /**
     * showSnackbar suspends until the snackbar is dismissed or times out, so later events wait
     * until this one finishes.
     */
    override suspend fun emit(value: SettingsUiEvent) {
        when (value) {
            is SettingsUiEvent.ShowSnackbar ->
                snackbarHostState.showSnackbar(context.getString(value.messageRes))
        }
    }
}
