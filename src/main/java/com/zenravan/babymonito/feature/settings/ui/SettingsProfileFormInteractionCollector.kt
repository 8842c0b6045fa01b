/*
 * Watches press interactions on a profile form field. On release it clears focus and requests the
 * date picker by writing to shared state that the composable reads.
 */
package com.zenravan.babymonito.feature.settings.ui

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusManager

import kotlinx.coroutines.flow.FlowCollector

/**
 * This class only ever writes true to showDatePickerState, so something else must reset it to
 * false.
 */
internal class SettingsProfileFormInteractionCollector(
    private val focusManager: FocusManager,
    private val showDatePickerState: MutableState<Boolean>,
) : FlowCollector<Interaction> {
    /**
     * Press and Cancel are ignored, so dragging off the field before lifting the finger opens
     * nothing.
     */
    override suspend fun emit(value: Interaction) {
        // Al rilascio della pressione sul campo: toglie il focus e apre il date picker.
        if (value is PressInteraction.Release) {
            focusManager.clearFocus()
            showDatePickerState.value = true
        }
    }
}
