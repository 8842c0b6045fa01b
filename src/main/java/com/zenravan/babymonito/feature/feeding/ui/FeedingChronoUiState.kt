/*
 * Holds an immutable snapshot of the chrono screen: loading and saving flags, the timer state, the
 * active Sein, and durations in milliseconds.
 */
package com.zenravan.babymonito.feature.feeding.ui

import com.zenravan.babymonito.feature.feeding.data.Sein

/**
 * With no arguments this gives the starting screen: still loading, IDLE, GAUCHE active, and every
 * duration zero.
 */
data class FeedingChronoUiState(
    val isLoading: Boolean = true,
    val chronoState: ChronoState = ChronoState.IDLE,
    val activeSein: Sein = Sein.GAUCHE,
    val partialGaucheMs: Long = 0L,
    val partialDroiteMs: Long = 0L,
    val liveActiveMs: Long = 0L,
    val isSaving: Boolean = false
)
