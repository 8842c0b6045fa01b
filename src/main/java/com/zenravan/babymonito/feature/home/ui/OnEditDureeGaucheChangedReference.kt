/*
 * Passes the raw String value, not parsed here, to the view model's onEditDureeGaucheChanged.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnEditDureeGaucheChangedReference(
    private val viewModel: HomeViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onEditDureeGaucheChanged(value)
    }
}
