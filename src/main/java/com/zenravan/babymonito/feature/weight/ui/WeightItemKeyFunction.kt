/*
 * Adapts a two-argument key function into an index-only lookup by pairing each index with its
 * entity.
 */
package com.zenravan.babymonito.feature.weight.ui

import com.zenravan.babymonito.feature.weight.data.WeightEntity

class WeightItemKeyFunction(
    private val key: (Int, Any?) -> Any,
    private val items: List<WeightEntity>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
