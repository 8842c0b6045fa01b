/*
 * Passes the raw String value, not parsed here, to the view model's onEditVolumeChanged.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnEditVolumeChangedReference(
    private val viewModel: HomeViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onEditVolumeChanged(value)
    }
}
