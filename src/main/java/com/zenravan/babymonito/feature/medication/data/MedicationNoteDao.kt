/*
 * Room queries for medication notes, scoped per baby: each single-row read and delete matches both
 * id and babyId, so a note is reached only through its own baby. observeForBaby re-emits, newest
 * dose first, whenever the table changes.
 */
package com.zenravan.babymonito.feature.medication.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface MedicationNoteDao {

    @Query("SELECT * FROM medication_notes WHERE babyId = :babyId ORDER BY takenAtMs DESC")
    fun observeForBaby(babyId: Long): Flow<List<MedicationNoteEntity>>

    @Insert
    suspend fun insert(note: MedicationNoteEntity): Long

    /**
     * Ids already set on the entities are written as given. Room's default abort strategy fails
     * the whole call on a duplicate id.
     */
    @Insert
    suspend fun insertAllPreservingIds(notes: List<MedicationNoteEntity>)

    @Update
    suspend fun update(note: MedicationNoteEntity)

    @Query("DELETE FROM medication_notes WHERE id = :id AND babyId = :babyId")
    suspend fun deleteById(id: Long, babyId: Long)

    @Query("SELECT * FROM medication_notes WHERE id = :id AND babyId = :babyId LIMIT 1")
    suspend fun getById(id: Long, babyId: Long): MedicationNoteEntity?

    @Query(
        "SELECT label FROM medication_notes " +
            "WHERE babyId = :babyId AND takenAtMs = :takenAtMs ORDER BY id ASC",
    )
    suspend fun findLabelsAt(babyId: Long, takenAtMs: Long): List<String>

    @Query("SELECT * FROM medication_notes ORDER BY babyId, takenAtMs")
    suspend fun getAllSnapshot(): List<MedicationNoteEntity>

    @Query("DELETE FROM medication_notes")
    suspend fun deleteAll()
}
