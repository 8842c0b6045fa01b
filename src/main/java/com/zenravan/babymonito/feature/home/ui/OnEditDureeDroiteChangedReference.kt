/*
 * Passes the raw String value, not parsed here, to the view model's onEditDureeDroiteChanged.
 */
package com.zenravan.babymonito.feature.home.ui

internal class OnEditDureeDroiteChangedReference(
    private val viewModel: HomeViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onEditDureeDroiteChanged(value)
    }
}
