/*
 * Holds the last boot replay event, last replay error and registry size.
 */
package com.zenravan.babymonito.feature.notification

data class BootReplayMetrics(
    val lastBootReplay: ReplayEvent? = null,
    val lastReplayError: ReplayError? = null,
    val registrySize: Int = 0,
)
