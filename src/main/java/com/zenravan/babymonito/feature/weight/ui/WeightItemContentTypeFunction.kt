package com.zenravan.babymonito.feature.weight.ui

import com.zenravan.babymonito.feature.weight.data.WeightEntity

class WeightItemContentTypeFunction(
    private val items: List<WeightEntity>,
) : (Int) -> Any? {
    // All items share the same (null) content type.
    override fun invoke(index: Int): Any? {
        // Kept so an index outside items throws, matching the key function.
        items[index]
        return null
    }
}
