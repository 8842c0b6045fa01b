package com.zenravan.babymonito.feature.weight.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface WeightDao {
    // Tri chronologique croissant
    @Query("SELECT * FROM weight_events WHERE babyId = :babyId ORDER BY measuredAtMs ASC")
    fun observeForBaby(babyId: Long): Flow<List<WeightEntity>>

    /**
     * Returns the generated row id; an entity id of 0 lets Room assign it.
     */
    @Insert
    suspend fun insert(event: WeightEntity): Long

    /** Insertion en lot qui conserve les ids fournis */
    @Insert
    suspend fun insertAllPreservingIds(events: List<WeightEntity>)

    /** Lecture ponctuelle de toutes les pesées */
    @Query("SELECT * FROM weight_events ORDER BY babyId, measuredAtMs ASC")
    suspend fun getAllSnapshot(): List<WeightEntity>

    /** Existence d'une pesée pour la clé naturelle (babyId, measuredAtMs) */
    @Query("SELECT EXISTS(SELECT 1 FROM weight_events WHERE babyId = :babyId AND measuredAtMs = :measuredAtMs)")
    suspend fun existsByNaturalKey(babyId: Long, measuredAtMs: Long): Boolean

    /**
     * Returns the number of rows updated, 0 when no row has this id.
     */
    @Update
    suspend fun update(event: WeightEntity): Int

    @Query("DELETE FROM weight_events WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Removes weights for every baby, not just one.
     */
    @Query("DELETE FROM weight_events")
    suspend fun deleteAll()
}
