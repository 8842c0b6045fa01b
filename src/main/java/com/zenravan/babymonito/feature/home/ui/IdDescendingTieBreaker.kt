/*
 * Wraps a comparator and breaks its ties by id in descending order, so tied ids 9 and 4 sort 9
 * first.
 */
package com.zenravan.babymonito.feature.home.ui

private class IdDescendingTieBreaker(private val comparator: Comparator<BabyEvent>) : Comparator<BabyEvent> {
    override fun compare(a: BabyEvent, b: BabyEvent) = comparator.compare(a, b).let { if (it != 0) it else compareValues(b.id, a.id) }
}
