/*
 * Lists the three states of the feeding chronometer: idle, running or paused.
 */
package com.zenravan.babymonito.feature.feeding.ui

enum class ChronoState {
    IDLE,
    RUNNING,
    PAUSED
}
