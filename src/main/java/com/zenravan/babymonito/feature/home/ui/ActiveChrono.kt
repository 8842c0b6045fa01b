package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.feeding.data.Sein

/**
 * Chronomètre d'allaitement actif.
 */
data class ActiveChrono(
    /** Sein actif. */
    val activeSein: Sein,
    /** Epoch ms du début du segment courant. */
    val segmentStartMs: Long,
    /** Durée cumulée (ms) sur le sein actif. */
    val partialActiveSeinMs: Long = 0L,
    /** Durée cumulée (ms) sur le sein inactif. */
    val partialInactiveSeinMs: Long = 0L,
    /** Vrai si le chronomètre est en pause. */
    val isPaused: Boolean = false,
    /** Horodatage (epoch ms) du moment où la pause a commencé. Null si en cours. */
    val pausedAtTs: Long? = null,
)
