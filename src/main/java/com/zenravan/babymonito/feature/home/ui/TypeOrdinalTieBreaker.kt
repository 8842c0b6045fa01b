/*
 * Wraps a comparator and breaks its ties by ascending model.typeOrdinal, so tied events with
 * ordinals 0 and 2 sort 0 first.
 */
package com.zenravan.babymonito.feature.home.ui

private class TypeOrdinalTieBreaker(
    private val comparator: Comparator<BabyEvent>,
    private val model: HomeViewModel
) : Comparator<BabyEvent> {
    override fun compare(a: BabyEvent, b: BabyEvent): Int {
        val cmp = comparator.compare(a, b)
        if (cmp != 0) return cmp
        return compareValues(model.typeOrdinal(a), model.typeOrdinal(b))
    }
}
