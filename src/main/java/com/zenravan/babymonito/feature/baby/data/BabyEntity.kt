/*
 * Row of the baby table. An id of 0 lets the insert generate a key, archived defaults to false,
 * and sex stays null until it is set.
 */
package com.zenravan.babymonito.feature.baby.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "baby")
data class BabyEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0L,
    val name: String,
    @ColumnInfo(name = "birthdate_ms")
    val birthdateMs: Long,
    val archived: Boolean = false,
    // Sesso opzionale: null se non impostato.
    val sex: BabySex? = null
)
