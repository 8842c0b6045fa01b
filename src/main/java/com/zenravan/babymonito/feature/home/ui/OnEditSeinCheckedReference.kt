/*
 * Forwards a Sein and its checked flag, unchanged and in that order, to the view model's
 * onEditSeinChecked.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.feeding.data.Sein

internal class OnEditSeinCheckedReference(
    private val viewModel: HomeViewModel,
) : (Sein, Boolean) -> Unit {
    override fun invoke(
        sein: Sein,
        checked: Boolean,
    ) {
        viewModel.onEditSeinChecked(sein, checked)
    }
}
