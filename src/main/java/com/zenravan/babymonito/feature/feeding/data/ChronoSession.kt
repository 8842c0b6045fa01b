package com.zenravan.babymonito.feature.feeding.data

import kotlinx.serialization.Serializable

/**
 * Persistent representation of an ongoing breastfeeding chrono session.
 *
 * Invariants (enforced by `init`):
 *   - `isPaused == (segmentStartTs == null)` — never paused-with-running-segment, never
 *     running-without-a-start.
 *   - `isPaused == (pausedAtTs != null)` — `pausedAtTs` is set iff paused.
 */
@Serializable
data class ChronoSession(
    val sessionStartTs: Long,
    val segmentStartTs: Long?,
    val activeSein: Sein,
    val seinDebut: Sein,
    val partialGaucheMs: Long,
    val partialDroiteMs: Long,
    val isPaused: Boolean = false,
    val pausedAtTs: Long? = null,
) {
    /**
     * Construction throws IllegalArgumentException when either check fails, and
     * kotlinx.serialization runs these checks too, so a stored record that breaks them fails to
     * decode.
     */
    init {
        require(isPaused == (segmentStartTs == null)) {
            "ChronoSession invariant: isPaused must equal (segmentStartTs == null) — got isPaused=$isPaused, segmentStartTs=$segmentStartTs"
        }
        // With the check above, exactly one of segmentStartTs and pausedAtTs is non-null.
        require(isPaused == (pausedAtTs != null)) {
            "ChronoSession invariant: isPaused must equal (pausedAtTs != null) — got isPaused=$isPaused, pausedAtTs=$pausedAtTs"
        }
    }
}
