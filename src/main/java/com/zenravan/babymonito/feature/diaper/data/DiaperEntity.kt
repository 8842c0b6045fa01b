package com.zenravan.babymonito.feature.diaper.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    tableName = "diaper_events",
    // Soporta las queries frecuentes:
    // - `observeForBaby`: lista de eventos del bebé.
    // - `existsByNaturalKey(babyId, occurredAtMs, type)`: verifica si ya
    //   hay un cambio a la misma hora.
    indices = [Index("baby_id"), Index("baby_id", "occurred_at_ms")],
)
/**
 * An id of 0 means the row is not saved yet. Insert binds it through nullif, so SQLite assigns a
 * new id. Null quantities are stored as NULL.
 */
data class DiaperEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    @ColumnInfo(name = "baby_id") val babyId: Long,
    @ColumnInfo(name = "occurred_at_ms") val occurredAtMs: Long = 0,
    val type: DiaperType,
    @ColumnInfo(name = "urine_quantity") val urineQuantity: Int? = null,
    @ColumnInfo(name = "stool_quantity") val stoolQuantity: Int? = null,
)
