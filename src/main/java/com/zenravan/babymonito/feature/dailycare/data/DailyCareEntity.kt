package com.zenravan.babymonito.feature.dailycare.data

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Riga di un evento "Cura quotidiana". Occupa un solo istante (no durata),
 * il timestamp è in [occurredAtMs].
 *
 * FK `careKindId → care_kinds.id ON DELETE CASCADE`: eliminare un kind
 * cancella a cascade le righe `daily_care` sottostanti.
 */
@Entity(
    tableName = "daily_care",
    foreignKeys = [
        ForeignKey(
            entity = CareKindEntity::class,
            parentColumns = ["id"],
            childColumns = ["careKindId"],
            onDelete = ForeignKey.CASCADE,
        ),
    ],
    indices = [
        Index(value = ["babyId", "occurredAtMs"]),
        Index(value = ["careKindId"]),
        Index(value = ["babyId", "occurredAtMs", "careKindId"], unique = true),
    ],
)
/**
 * There is at most one event per baby, instant and kind, because of the unique index. A second
 * insert at the same millisecond for the same kind is ignored by DailyCareDao.insert.
 */
data class DailyCareEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val babyId: Long,
    val occurredAtMs: Long,
    val careKindId: Long,
)
