/*
 * Sealed, kotlinx-serializable set of event kinds, each naming one record by id, so callers can
 * branch exhaustively with `when` without an else branch.
 */
package com.zenravan.babymonito.feature.home.ui

import kotlinx.serialization.Serializable

@Serializable
sealed interface BabyEventTarget {
    @Serializable
    data class Feeding(val id: Long) : BabyEventTarget

    @Serializable
    data class DailyCare(val id: Long) : BabyEventTarget

    @Serializable
    data class Diaper(val id: Long) : BabyEventTarget

    @Serializable
    data class Weight(val id: Long) : BabyEventTarget

    /**
     * Unlike the other kinds, this one also carries a baby id alongside its own id.
     */
    @Serializable
    data class MedicationNote(val id: Long, val babyId: Long) : BabyEventTarget
}
