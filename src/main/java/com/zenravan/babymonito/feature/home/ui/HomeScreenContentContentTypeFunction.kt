/*
 * Supplies the lazy list's content type for a row index, returning null for every row.
 */
package com.zenravan.babymonito.feature.home.ui

class HomeScreenContentContentTypeFunction(
	private val items: List<TimelineRow>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        // Rows use no content type.
        return null
    }
}
