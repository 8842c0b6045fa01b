package com.zenravan.babymonito.feature.feeding.data

// Repas d'un bébé ; seinDebut et volumeMl sont facultatifs.
data class FeedingEntity(
    val id: Long = 0,
    val babyId: Long,
    val timestampDebut: Long,
    val type: FeedingType,
    val seinDebut: Sein?,
    val dureeGaucheMs: Long = 0,
    val dureeDroiteMs: Long = 0,
    val dureeTotaleMs: Long = 0,
    val volumeMl: Int? = null,
)
