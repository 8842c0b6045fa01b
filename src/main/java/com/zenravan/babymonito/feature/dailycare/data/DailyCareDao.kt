package com.zenravan.babymonito.feature.dailycare.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface DailyCareDao {
    /**
     * A row that duplicates (babyId, occurredAtMs, careKindId) hits the unique index. Instead of
     * throwing, the insert is skipped and -1 is returned, so callers must check the result.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(event: DailyCareEntity): Long

    /** Cancella l'evento con `eventId` specifico. No-op se non esiste. */
    @Query("DELETE FROM daily_care WHERE id = :eventId")
    suspend fun deleteById(eventId: Long)

    /**
     * Risolve la chiave naturale `(babyId, occurredAtMs, careKindId)`
     * all'id interno di `daily_care`. `null` se non trovato.
     */
    @Query(
        "SELECT id FROM daily_care " +
            "WHERE babyId = :babyId AND occurredAtMs = :occurredAtMs AND careKindId = :careKindId " +
            "LIMIT 1",
    )
    /**
     * The unique index on these three columns allows at most one match.
     */
    suspend fun findIdByNaturalKey(
        babyId: Long,
        occurredAtMs: Long,
        careKindId: Long,
    ): Long?

    @Query(
        "SELECT COUNT(*) > 0 FROM daily_care " +
            "WHERE babyId = :babyId AND occurredAtMs = :occurredAtMs AND careKindId = :careKindId",
    )
    /**
     * COUNT(*) > 0 yields 0 or 1, which Room maps to Boolean.
     */
    suspend fun existsByNaturalKey(
        babyId: Long,
        occurredAtMs: Long,
        careKindId: Long,
    ): Boolean

    /**
     * The range is half-open. An event exactly at endOfDayMs belongs to the next day, so adjacent
     * days never both include it.
     */
    @Query(
        "SELECT * FROM daily_care WHERE babyId = :babyId " +
            "AND occurredAtMs >= :startOfDayMs AND occurredAtMs < :endOfDayMs " +
            "ORDER BY occurredAtMs DESC",
    )
    fun observeForDay(
        babyId: Long,
        startOfDayMs: Long,
        endOfDayMs: Long,
    ): Flow<List<DailyCareEntity>>

    @Query("SELECT * FROM daily_care WHERE babyId = :babyId ORDER BY occurredAtMs DESC")
    fun observeForBaby(babyId: Long): Flow<List<DailyCareEntity>>

    /**
     * This uses the same half-open range as observeForDay but has no ORDER BY, so row order is
     * unspecified.
     */
    @Query(
        "SELECT * FROM daily_care WHERE babyId = :babyId " +
            "AND occurredAtMs >= :startOfDayMs AND occurredAtMs < :endOfDayMs",
    )
    suspend fun snapshotForDay(
        babyId: Long,
        startOfDayMs: Long,
        endOfDayMs: Long,
    ): List<DailyCareEntity>

    /**
     * Export: tutti gli eventi di tutti i bimbi, snapshot incluso id.
     */
    @Query("SELECT * FROM daily_care")
    suspend fun getAllSnapshot(): List<DailyCareEntity>

    /**
     * Import path: inserisce eventi preservando il loro `id` originale
     * (`OnConflictStrategy.IGNORE`). Eventi con id già presente vengono
     * saltati.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertAllPreservingIds(events: List<DailyCareEntity>)

    /** Wipe path: cancella ogni riga della tabella `daily_care`. */
    @Query("DELETE FROM daily_care")
    suspend fun deleteAll()

    /**
     * Aggiorna `occurredAtMs` per l'evento `eventId` (edit-timestamp).
     * No-op (`0` righe touched) se l'id non corrisponde a nessuna riga.
     */
    @Query("UPDATE daily_care SET occurredAtMs = :occurredAtMs WHERE id = :eventId")
    suspend fun updateTimestamp(
        eventId: Long,
        occurredAtMs: Long,
    ): Int
}
