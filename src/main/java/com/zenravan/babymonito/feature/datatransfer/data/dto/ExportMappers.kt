package com.zenravan.babymonito.feature.datatransfer.data.dto

import android.util.Log
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.CareKindSeed
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.dailycare.data.DailyCareKind
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity

/**
 * Extension-function mapping layer between the domain Room entities and the
 * export/import wire DTOs.
 *
 * [BabySex] flows through the wire DTO as a [String] token; the mappers below
 * convert it back to the domain enum defensively.
 */

// ── Domain → Export ──

fun BabyEntity.toExportDto() = BabyExportDto(
    id = id,
    name = name,
    birthdateMs = birthdateMs,
    archived = archived,
    sex = sex?.name,
)

fun FeedingEntity.toExportDto() = FeedingExportDto(
    id = id,
    babyId = babyId,
    timestampDebut = timestampDebut,
    type = when (type) {
        // This when has no else branch, so adding a FeedingType constant stops compilation until
        // it gets a wire value. Renaming a domain constant does not change the token written to
        // the wire.
        FeedingType.CHRONO -> FeedingTypeWire.CHRONO
        FeedingType.MANUAL -> FeedingTypeWire.MANUAL
        FeedingType.BOTTLE -> FeedingTypeWire.BOTTLE
    },
    seinDebut = seinDebut?.let {
        when (it) {
            Sein.GAUCHE -> SeinWire.GAUCHE
            Sein.DROITE -> SeinWire.DROITE
        }
    },
    dureeGaucheMs = dureeGaucheMs,
    dureeDroiteMs = dureeDroiteMs,
    dureeTotaleMs = dureeTotaleMs,
    volumeMl = volumeMl,
)

/**
 * The same exhaustive mapping applies here. A new DiaperType needs a matching DiaperTypeWire entry
 * before the build passes.
 */
fun DiaperEntity.toExportDto() = DiaperExportDto(
    id = id,
    babyId = babyId,
    occurredAtMs = occurredAtMs,
    type = when (type) {
        DiaperType.URINE -> DiaperTypeWire.URINE
        DiaperType.STOOL -> DiaperTypeWire.STOOL
        DiaperType.BOTH -> DiaperTypeWire.BOTH
    },
    urineQuantity = urineQuantity,
    stoolQuantity = stoolQuantity,
)

fun WeightEntity.toExportDto() = WeightExportDto(
    id = id,
    babyId = babyId,
    measuredAtMs = measuredAtMs,
    weightGrams = weightGrams,
)

fun MedicationNoteEntity.toExportDto() = MedicationNoteExportDto(
    id = id,
    babyId = babyId,
    label = label,
    takenAtMs = takenAtMs,
    notes = notes,
)

fun DailyCareEntity.toExportDto() = DailyCareExportDtoV2(
    id = id,
    babyId = babyId,
    occurredAtMs = occurredAtMs,
    careKindId = careKindId,
    // Empty string keeps the wire label non-null; no label is filled in here.
    protocolId = "",
)

fun CareKindEntity.toExportDto() = CareKindExportDto(
    id = id,
    customLabel = customLabel,
    isCustom = isCustom,
    isActive = isActive,
    sortOrder = sortOrder,
    notifyEnabled = notifyEnabled,
)
// ── Export → Domain ──

fun BabyExportDto.toEntity() = BabyEntity(
    id = id,
    name = name,
    birthdateMs = birthdateMs,
    archived = archived,
    sex = sex?.let { token ->
        runCatching { BabySex.valueOf(token) }
            .onFailure { Log.w("ExportMappers", "Unknown BabySex token in import wire: '$token'") }
            .getOrNull()
    },
)

/**
 * Durations and volume are copied as given. Nothing checks dureeTotaleMs against the left and
 * right durations.
 */
fun FeedingExportDto.toEntity() = FeedingEntity(
    id = id,
    babyId = babyId,
    timestampDebut = timestampDebut,
    type = type.toDomain(),
    seinDebut = seinDebut?.toDomain(),
    dureeGaucheMs = dureeGaucheMs,
    dureeDroiteMs = dureeDroiteMs,
    dureeTotaleMs = dureeTotaleMs,
    volumeMl = volumeMl,
)

/**
 * Quantities outside 1..3 become null instead of failing the import. For example, 0 or 4 turns
 * into null, while 2 stays 2.
 */
fun DiaperExportDto.toEntity() = DiaperEntity(
    id = id,
    babyId = babyId,
    occurredAtMs = occurredAtMs,
    type = type.toDomain(),
    urineQuantity = urineQuantity.normalizeDiaperQuantity(),
    stoolQuantity = stoolQuantity.normalizeDiaperQuantity(),
)

// Defensive: clamp out-of-range values to null (unknown) rather than rejecting
// the entire archive.
private fun Int?.normalizeDiaperQuantity(): Int? = this?.takeIf { it in 1..3 }

fun WeightExportDto.toEntity() = WeightEntity(
    id = id,
    babyId = babyId,
    measuredAtMs = measuredAtMs,
    weightGrams = weightGrams,
)

fun MedicationNoteExportDto.toEntity() = MedicationNoteEntity(
    id = id,
    babyId = babyId,
    label = label,
    takenAtMs = takenAtMs,
    notes = notes,
)

/**
 * The care kind is linked only through careKindId, which keeps the same id as its CareKindEntity
 * across export and import.
 */
fun DailyCareExportDtoV2.toEntity() = DailyCareEntity(
    id = id,
    babyId = babyId,
    occurredAtMs = occurredAtMs,
    careKindId = careKindId,
    // protocolId is not carried over to the entity.
)

/**
 * The wire carries no label resource, so it is rebuilt from isCustom alone. A built-in kind
 * comes back with the -1 seed sentinel, which makes an export and import round trip lossy for
 * that field.
 */
fun CareKindExportDto.toEntity() = CareKindEntity(
    id = id,
    // Custom kinds get no label resource; built-in kinds get the -1 placeholder.
    labelResId = if (isCustom) null else CareKindSeed.SEED_LABEL_RES_ID_SENTINEL,
    customLabel = customLabel,
    isCustom = isCustom,
    isActive = isActive,
    sortOrder = sortOrder,
    notifyEnabled = notifyEnabled,
)
// ── Wire enum ⇄ domain enum ──

fun FeedingTypeWire.toDomain(): FeedingType = when (this) {
    // The import side is exhaustive as well, so each wire constant must map to a domain constant.
    FeedingTypeWire.CHRONO -> FeedingType.CHRONO
    FeedingTypeWire.MANUAL -> FeedingType.MANUAL
    FeedingTypeWire.BOTTLE -> FeedingType.BOTTLE
}

fun SeinWire.toDomain(): Sein = when (this) {
    SeinWire.GAUCHE -> Sein.GAUCHE
    SeinWire.DROITE -> Sein.DROITE
}

fun DiaperTypeWire.toDomain(): DiaperType = when (this) {
    DiaperTypeWire.URINE -> DiaperType.URINE
    DiaperTypeWire.STOOL -> DiaperType.STOOL
    DiaperTypeWire.BOTH -> DiaperType.BOTH
}

fun DailyCareKindWire.toDomain(): DailyCareKind = when (this) {
    DailyCareKindWire.VITAMIN_D -> DailyCareKind.VITAMIN_D
    DailyCareKindWire.VITAMIN_K -> DailyCareKind.VITAMIN_K
    DailyCareKindWire.CORD -> DailyCareKind.CORD
    DailyCareKindWire.EYES -> DailyCareKind.EYES
    DailyCareKindWire.NOSE -> DailyCareKind.NOSE
}
