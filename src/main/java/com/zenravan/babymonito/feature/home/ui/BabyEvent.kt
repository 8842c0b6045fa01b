/*
 * Wraps each kind of stored baby record in one sealed type so that mixed records can be handled
 * together. Each subtype takes its id from its entity and maps its own time field to timestampMs.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity

sealed interface BabyEvent {
    val id: Long
    /**
     * The source field differs by subtype: timestampDebut for feedings, occurredAtMs for diapers
     * and daily care, takenAtMs for medication notes and measuredAtMs for weights.
     */
    val timestampMs: Long

    data class Feeding(val entity: FeedingEntity) : BabyEvent {
        override val id: Long get() = entity.id
        override val timestampMs: Long get() = entity.timestampDebut
    }

    data class Diaper(val entity: DiaperEntity) : BabyEvent {
        override val id: Long get() = entity.id
        override val timestampMs: Long get() = entity.occurredAtMs
    }

    /**
     * customLabel is carried next to the entity, not read from it, and is null unless the caller
     * supplies one.
     */
    data class DailyCare(val entity: DailyCareEntity, val customLabel: String? = null) : BabyEvent {
        override val id: Long get() = entity.id
        override val timestampMs: Long get() = entity.occurredAtMs
    }

    data class MedicationNote(val entity: MedicationNoteEntity) : BabyEvent {
        override val id: Long get() = entity.id
        override val timestampMs: Long get() = entity.takenAtMs
    }

    data class Weight(val entity: WeightEntity) : BabyEvent {
        override val id: Long get() = entity.id
        override val timestampMs: Long get() = entity.measuredAtMs
    }
}
