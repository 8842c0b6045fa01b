/*
 * Adapts the toggle callback into a no-argument function bound to one item.
 */
package com.zenravan.babymonito.feature.dailycare.ui

internal class CareItemToggleAction(
    private val onToggle: (CareItem) -> Unit,
    private val item: CareItem
) : () -> Unit {
    override fun invoke() {
        onToggle(item)
    }
}
