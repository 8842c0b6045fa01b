/*
 * Routes one-off events: NavigateToHome invokes onCompleted, and ShowSnackbar turns its resource
 * id into text and shows it.
 */
package com.zenravan.babymonito.feature.baby.ui

import android.content.res.Resources
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class OnboardingScreenUiEventCollector(
    private val onCompleted: () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val resources: Resources,
) : FlowCollector<OnboardingUiEvent> {
    override suspend fun emit(event: OnboardingUiEvent) {
        // showSnackbar suspends until the snackbar is dismissed, holding back later events
        // meanwhile.
        when (event) {
            is OnboardingUiEvent.NavigateToHome ->
                onCompleted()

            is OnboardingUiEvent.ShowSnackbar ->
                snackbarHostState.showSnackbar(resources.getString(event.messageRes))
        }
    }
}
