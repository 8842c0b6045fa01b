/*
 * Resolves an index to a content type by applying contentType to items[index].
 */
package com.zenravan.babymonito.feature.dailycare.ui

class ItemContentTypeFunction(
    private val contentType: (CareItem) -> Any?,
    private val items: List<CareItem>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
