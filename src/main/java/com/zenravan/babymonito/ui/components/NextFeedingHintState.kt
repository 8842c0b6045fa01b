package com.zenravan.babymonito.ui.components

import com.zenravan.babymonito.feature.feeding.data.Sein

/**
 * Variantes de l'indice "prochain repas".
 *
 * - [LastBottle] : seul le debut de la derniere tetee est rappele, sans sein suggere.
 * - [NextBreast] : le sein a proposer ensuite, avec le debut de la derniere tetee.
 */
sealed interface NextFeedingHintState {
    /** Timestamp du debut de la derniere tetee (pour la ligne informative). */
    val lastFeedingStartMs: Long

    /**
     * Holds only the shared timestamp. A side is available only by matching NextBreast.
     */
    data class LastBottle(override val lastFeedingStartMs: Long) : NextFeedingHintState

    /**
     * Pairs the suggested side with that timestamp.
     */
    data class NextBreast(
        val sein: Sein,
        override val lastFeedingStartMs: Long,
    ) : NextFeedingHintState
}
