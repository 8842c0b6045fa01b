package com.zenravan.babymonito.feature.notification

/**
 * Records one replay operation: [timestampMs] is when it ran, [uids] is how many
 * UIDs were found, [elapsed] is how long it took, [timedOut] is true if the
 * replay was aborted by its deadline.
 */
data class ReplayEvent(val timestampMs: Long, val uids: Int, val elapsed: Long, val timedOut: Boolean)
