/*
 * A Room table row holding one weighing, in grams, for a baby.
 */
package com.zenravan.babymonito.feature.weight.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * If id is left at 0, Room assigns the key on insert.
 */
@Entity(tableName = "weight_events")
data class WeightEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val babyId: Long,
    val measuredAtMs: Long = 0,
    val weightGrams: Int = 0,
)
