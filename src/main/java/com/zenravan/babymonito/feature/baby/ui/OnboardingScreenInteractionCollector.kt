/*
 * Collects interactions and acts only on PressInteraction.Release; Press, Cancel and any other
 * interaction leave focus and showDatePicker untouched.
 */
package com.zenravan.babymonito.feature.baby.ui

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager
import kotlinx.coroutines.flow.FlowCollector

internal class OnboardingScreenInteractionCollector(
    private val focusManager: FocusManager,
    private val showDatePicker: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    override suspend fun emit(interaction: Interaction) {
        // A released press on the read-only date field opens the picker.
        if (interaction is PressInteraction.Release) {
            focusManager.clearFocus()
            // This collector only ever sets the flag to true, so it stays true until other code
            // resets it.
            showDatePicker.value = true
        }
    }
}
