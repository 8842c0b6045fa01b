/*
 * Resolves a list index to its item's Long key; an out-of-range index throws.
 */
package com.zenravan.babymonito.feature.dailycare.ui

class ItemKeyFunction(
    private val key: (CareItem) -> Long,
    private val items: List<CareItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
