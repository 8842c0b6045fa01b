/*
 * Zero-argument callback bound to one weight entity; it calls the view model's onStartEditWeight
 * with that entity's id.
 */
package com.zenravan.babymonito.feature.weight.ui

import com.zenravan.babymonito.feature.weight.data.WeightEntity

internal class WeightStartEditAction(
    private val viewModel: WeightViewModel,
    private val item: WeightEntity,
) : () -> Unit {
    override fun invoke() {
        viewModel.onStartEditWeight(item.id)
    }
}
