package com.zenravan.babymonito.feature.notification

/**
 * Records a replay failure: [timestampMs] is when the error occurred, [message]
 * describes it.
 */
data class ReplayError(val timestampMs: Long, val message: String)
