/*
 * Orders baby events newest first by comparing their timestamps in reverse.
 */
package com.zenravan.babymonito.feature.home.ui

private class BabyEventTimestampDescending : Comparator<BabyEvent> {
    override fun compare(a: BabyEvent, b: BabyEvent) = compareValues(b.timestampMs, a.timestampMs)
}
