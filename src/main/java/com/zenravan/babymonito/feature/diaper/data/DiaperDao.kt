package com.zenravan.babymonito.feature.diaper.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface DiaperDao {
    // OnConflictStrategy.ABORT fuerza un fallo con SQLException (vía
    // SQLiteConstraintException) si se intenta insertar un `id`
    // explícito no-cero que ya existe — el resto usa autogeneración.
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(event: DiaperEntity): Long

    // Preserva los `id` no-cero de las entidades recibidas; un `id` 0
    // se autogenera.
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertAllPreservingIds(events: List<DiaperEntity>)

    /**
     * Matches on id. When no row has that id, nothing changes and no error is raised.
     */
    @Update
    suspend fun update(event: DiaperEntity)

    /**
     * Newest first. The query reruns whenever diaper_events changes. Rows with the same timestamp
     * have no guaranteed order.
     */
    @Query("SELECT * FROM diaper_events WHERE baby_id = :babyId ORDER BY occurred_at_ms DESC")
    fun observeForBaby(babyId: Long): Flow<List<DiaperEntity>>

    @Query("SELECT * FROM diaper_events WHERE id = :id LIMIT 1")
    suspend fun findById(id: Long): DiaperEntity?

    @Query("SELECT * FROM diaper_events")
    suspend fun getAllSnapshot(): List<DiaperEntity>

    // Responde "¿ya existe un cambio de este tipo exactamente a esta hora
    // para el bebé?" sin traer toda la lista.
    @Query(
        "SELECT EXISTS(SELECT 1 FROM diaper_events " +
            "WHERE baby_id = :babyId AND occurred_at_ms = :occurredAtMs AND type = :type " +
            "LIMIT 1)",
    )
    /**
     * Nothing in the schema makes this triple unique.
     */
    suspend fun existsByNaturalKey(babyId: Long, occurredAtMs: Long, type: DiaperType): Boolean

    // Si el evento ya fue eliminado, el DELETE es no-op — el caller no
    // necesita chequear existencia antes.
    @Query("DELETE FROM diaper_events WHERE id = :id")
    suspend fun deleteById(id: Long)

    /**
     * Clears every baby's events, so any open observeForBaby flow then emits an empty list.
     */
    @Query("DELETE FROM diaper_events")
    suspend fun deleteAll()
}
