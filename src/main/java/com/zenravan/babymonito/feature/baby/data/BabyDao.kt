package com.zenravan.babymonito.feature.baby.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * insert returns the row id. An entity with id 0 gets a fresh id, while any other id is kept, and
 * a clash with an existing row aborts. getActiveBabies emits again after any write to baby,
 * archive included.
 */
@Dao
interface BabyDao {

    // Inserimento
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(baby: BabyEntity): Long

    /**
     * Inserimento batch con IDs preservati: gli id delle entity vengono
     * mantenuti. ABORT su conflitto PK.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAllPreservingIds(babies: List<BabyEntity>)

    // Aggiornamento
    @Update
    suspend fun update(baby: BabyEntity)

    // Letture
    @Query("SELECT * FROM baby WHERE archived = 0")
    fun getActiveBabies(): Flow<List<BabyEntity>>

    /**
     * Returns null when no row has this id. Archived rows are still found.
     */
    @Query("SELECT * FROM baby WHERE id = :id")
    suspend fun getById(id: Long): BabyEntity?

    /** Snapshot completo (no filter archived). */
    @Query("SELECT * FROM baby")
    suspend fun getAllSnapshot(): List<BabyEntity>

    /**
     * Cerca un bimbo per chiave naturale: nome trimmato e confrontato in
     * minuscolo con [nameLowercase] + birthdate ms esatti.
     */
    @Query("SELECT * FROM baby WHERE LOWER(TRIM(name)) = :nameLowercase AND birthdate_ms = :birthdateMs LIMIT 1")
    suspend fun findByNaturalKey(nameLowercase: String, birthdateMs: Long): BabyEntity?

    // Archiviazione soft
    @Query("UPDATE baby SET archived = 1 WHERE id = :id")
    suspend fun archive(id: Long)

    /** Aggiorna solo il sesso (nullable). */
    @Query("UPDATE baby SET sex = :sex WHERE id = :id")
    suspend fun updateSex(id: Long, sex: BabySex?)

    /** Cancellazione totale. */
    @Query("DELETE FROM baby")
    suspend fun deleteAll()
}
