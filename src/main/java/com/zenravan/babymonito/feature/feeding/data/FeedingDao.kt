package com.zenravan.babymonito.feature.feeding.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * Room DAO for Feeding events.
 *
 * - [insert] / [update] / [deleteById] are direct writes.
 * - [observeForBaby] is the reactive list of a baby's feedings, newest first.
 * - [deleteAll] / [insertAllPreservingIds] wipe local feedings and re-insert a snapshot via
 *   INSERT OR REPLACE so ids are kept.
 */
@Dao
interface FeedingDao {

    @Query(
        """
        SELECT * FROM feedings_table
        WHERE babyId = :babyId
        ORDER BY timestampDebut DESC
    """,
    )
    fun observeForBaby(babyId: Long): Flow<List<FeedingEntity>>

    @Query("SELECT * FROM feedings_table WHERE id = :id LIMIT 1")
    suspend fun findById(id: Long): FeedingEntity?

    @Insert
    suspend fun insert(event: FeedingEntity): Long

    /**
     * Rows are matched by primary key. If no row has that key, nothing is written.
     */
    @Update
    suspend fun update(event: FeedingEntity)

    /**
     * Does nothing when no row has this id.
     */
    @Query("DELETE FROM feedings_table WHERE id = :id")
    suspend fun deleteById(id: Long)

    @Query(
        """
        SELECT * FROM feedings_table
        WHERE babyId = :babyId
        ORDER BY timestampDebut DESC, id DESC
        LIMIT 1
    """,
    )
    /**
     * The id DESC tie-break makes the pick deterministic when several of the baby's feedings share
     * a timestampDebut, because the highest id wins. Returns null when the baby has no feedings.
     */
    suspend fun getLatestForBaby(babyId: Long): FeedingEntity?

    /**
     * Vérifie si une tétée existe déjà avec cette clé naturelle `(babyId, timestampDebut)`.
     */
    @Query(
        """
        SELECT EXISTS(
            SELECT 1 FROM feedings_table
            WHERE babyId = :babyId
              AND timestampDebut = :timestampDebut
        )
    """,
    )
    /**
     * Only babyId and timestampDebut are compared. Two feedings with the same start for one baby
     * count as a match whatever their other columns hold.
     */
    suspend fun existsByNaturalKey(babyId: Long, timestampDebut: Long): Boolean

    /** Snapshot complet de toutes les tétées. */
    @Query(
        """
        SELECT * FROM feedings_table
        ORDER BY timestampDebut DESC, id DESC
    """,
    )
    /**
     * Covers every baby, unlike the per-baby queries, with the same newest-first and id tie-break
     * order.
     */
    suspend fun getAllSnapshot(): List<FeedingEntity>

    /** Wipe complet des tétées. */
    @Query("DELETE FROM feedings_table")
    suspend fun deleteAll()

    /**
     * Insertion bulk avec ids préservés et `onConflict = OnConflictStrategy.REPLACE` pour
     * que les ids fournis écrasent l'état local.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllPreservingIds(events: List<FeedingEntity>)
}
