/*
 * Zero-argument callback bound to one weight entity; it calls the view model's onRequestDelete
 * with that entity's id.
 */
package com.zenravan.babymonito.feature.weight.ui

import com.zenravan.babymonito.feature.weight.data.WeightEntity

internal class WeightRequestDeleteAction(
    private val viewModel: WeightViewModel,
    private val item: WeightEntity,
) : () -> Unit {
    override fun invoke() {
        viewModel.onRequestDelete(item.id)
    }
}
