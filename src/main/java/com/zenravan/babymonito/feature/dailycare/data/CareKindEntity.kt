package com.zenravan.babymonito.feature.dailycare.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * sortOrder is indexed and shared by built-in and custom kinds; addCustomKind places each new
 * custom row after the current maximum.
 */
@Entity(
    tableName = "care_kinds",
    indices = [Index(value = ["sortOrder"])],
)
data class CareKindEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    /** Resource id del label. Per `isCustom=true` rimane `null` e si usa
     *  `customLabel`. */
    val labelResId: Int? = null,
    /** Etichetta utente per i kind custom. `null` per i built-in. */
    val customLabel: String? = null,
    val isCustom: Boolean = false,
    /** Se `false` il kind è nascosto nella UI log. */
    val isActive: Boolean = true,
    val sortOrder: Int = 0,
    /** Toggle notifica reminder. Default `true`. */
    val notifyEnabled: Boolean = true,
)
