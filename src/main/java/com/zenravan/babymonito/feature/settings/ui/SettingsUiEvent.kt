/*
 * Sealed settings events; ShowSnackbar carries only an integer message value.
 */
package com.zenravan.babymonito.feature.settings.ui

sealed class SettingsUiEvent {
    data class ShowSnackbar(val messageRes: Int) : SettingsUiEvent()
}
