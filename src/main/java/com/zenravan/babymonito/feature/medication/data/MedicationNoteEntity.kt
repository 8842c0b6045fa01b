/*
 * One medication dose row. An id of 0 lets Room generate the key, and the babyId-takenAtMs index
 * serves per-baby time queries.
 */
package com.zenravan.babymonito.feature.medication.data

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "medication_notes",
    indices = [Index(value = ["babyId", "takenAtMs"])],
)
data class MedicationNoteEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val babyId: Long,
    val label: String,
    val takenAtMs: Long,
    val notes: String? = null,
)
