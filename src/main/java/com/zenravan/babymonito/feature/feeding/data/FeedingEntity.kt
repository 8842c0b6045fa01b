package com.zenravan.babymonito.feature.feeding.data

import androidx.room.Entity
import androidx.room.PrimaryKey

// Repas d'un bébé ; seinDebut et volumeMl sont facultatifs.
@Entity(tableName = "feeding_events")
data class FeedingEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val babyId: Long,
    val timestampDebut: Long,
    val type: FeedingType,
    val seinDebut: Sein?,
    val dureeGaucheMs: Long = 0,
    val dureeDroiteMs: Long = 0,
    val dureeTotaleMs: Long = 0,
    val volumeMl: Int? = null,
)
