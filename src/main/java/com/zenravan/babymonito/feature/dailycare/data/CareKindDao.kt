/*
 * Gives Room access to the care_kind table. Built-in kinds are seeded by explicit id, and rows
 * with is_system = 0 are the custom kinds. Every list query orders by sort_order and then by id.
 */
package com.zenravan.babymonito.feature.dailycare.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface CareKindDao {

    /**
     * On a key conflict this throws instead of overwriting.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(kind: CareKindEntity): Long

    /**
     * A row with the same id is deleted and then reinserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWithIdOrReplace(kind: CareKindEntity): Long

    /**
     * If the id already exists, that row is left untouched.
     */
    @Query("INSERT OR IGNORE INTO care_kind (id, is_active, sort_order) VALUES (:id, :isActive, :sortOrder)")
    suspend fun insertSeed(id: Long, isActive: Int, sortOrder: Int): Long

    @Query("SELECT * FROM care_kind WHERE id = :id")
    suspend fun getById(id: Long): CareKindEntity?

    @Query("SELECT * FROM care_kind ORDER BY sort_order ASC, id ASC")
    fun observeAll(): Flow<List<CareKindEntity>>

    @Query("SELECT * FROM care_kind ORDER BY sort_order ASC, id ASC")
    suspend fun getAllSnapshot(): List<CareKindEntity>

    /**
     * Returns 0 instead of null when the table is empty.
     */
    @Query("SELECT COALESCE(MAX(sort_order), 0) FROM care_kind")
    suspend fun maxSortOrder(): Int

    @Query("UPDATE care_kind SET is_active = :active WHERE id = :id")
    suspend fun setActive(id: Long, active: Boolean): Int

    @Query("UPDATE care_kind SET notify_enabled = :enabled WHERE id = :id")
    suspend fun setNotifyEnabled(id: Long, enabled: Boolean): Int

    /**
     * Returns 0 for a system row or an unknown id.
     */
    @Query("DELETE FROM care_kind WHERE id = :id AND is_system = 0")
    suspend fun deleteCustomById(id: Long): Int

    /**
     * Raises the care_kind AUTOINCREMENT counter to the highest existing id. For example, if seq
     * is 5 and id 100 exists, seq becomes 100 and the next generated id is 101.
     */
    @Query(
        "UPDATE sqlite_sequence SET seq = (SELECT COALESCE(MAX(id), 0) FROM care_kind) " +
            "WHERE name = 'care_kind' AND seq < (SELECT COALESCE(MAX(id), 0) FROM care_kind)",
    )
    suspend fun bumpSqliteSequenceForCustoms(): Int

    @Query("DELETE FROM care_kind")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM care_kind")
    suspend fun count(): Int

    @Query("SELECT * FROM care_kind WHERE is_system = 0 ORDER BY sort_order ASC, id ASC")
    suspend fun getCustomSnapshot(): List<CareKindEntity>
}
