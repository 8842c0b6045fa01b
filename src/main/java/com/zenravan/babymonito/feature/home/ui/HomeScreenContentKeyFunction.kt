/*
 * Computes a lazy list key by passing the row index and its row to key.
 */
package com.zenravan.babymonito.feature.home.ui

class HomeScreenContentKeyFunction(
	private val key: (Int, Any?) -> Any,
	private val items: List<TimelineRow>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
