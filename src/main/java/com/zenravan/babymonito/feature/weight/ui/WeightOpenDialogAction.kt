package com.zenravan.babymonito.feature.weight.ui

/**
 * Used as a plain callback; each call opens the weight dialog.
 */
internal class WeightOpenDialogAction(
    private val receiver: WeightViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.onOpenDialog()
    }
}
