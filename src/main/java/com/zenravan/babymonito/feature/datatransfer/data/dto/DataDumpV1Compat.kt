package com.zenravan.babymonito.feature.datatransfer.data.dto

import android.util.Log
import com.zenravan.babymonito.feature.dailycare.data.CareKindSeed

/**
 * Upgrade natif v1 → v2 au niveau DTO, avant la fusion.
 *
 * - Les 4 `CareKind` seeds sont listés d'office via [seedDto].
 * - Les `dailyCares` v1 sont rattachés à l'id de seed de leur `kind`
 *   (`CareKindSeed.seedIdForWire`).
 * - Les `dailyCares` v1 de kind `VITAMIN_K` sont droppés avec log.
 */
fun DataDumpV1.upgradeToV2(): DataDumpV2 {
    // The same four seeds are listed whatever the v1 dump holds, even when it has no dailyCares.
    fun seedDto(seedId: Long, sortOrder: Int) = CareKindExportDto(
        seedId,
        null,
        false,
        true,
        sortOrder,
        true,
    )

    // This uses the same predicate as the filter below, so the logged count matches the rows
    // dropped. Nothing is logged when none match.
    val v1VitaminKCount = dailyCares.count { it.kind == DailyCareKindWire.VITAMIN_K }
    if (v1VitaminKCount > 0) {
        Log.w(
            TAG,
            "Dropping $v1VitaminKCount v1 dailyCares with kind=VITAMIN_K — Story 10.3.",
        )
    }
    return DataDumpV2(
        schemaVersion,
        2,
        exportedAt = exportedAt,
        babyName = babyName,
        deviceLabel = deviceLabel,
        babies = babies,
        feedings = feedings,
        diapers = diapers,
        weights = weights,
        medications = medications,
        medicationIntakes = medicationIntakes,
        careKinds = listOf(
            seedDto(seedId = CareKindSeed.VITAMIN_D_ID, sortOrder = 10),
            seedDto(seedId = CareKindSeed.CORD_ID, sortOrder = 30),
            seedDto(seedId = CareKindSeed.EYES_ID, sortOrder = 40),
            seedDto(seedId = CareKindSeed.NOSE_ID, sortOrder = 50),
        ),
        dailyCares = dailyCares
            .filter { it.kind != DailyCareKindWire.VITAMIN_K }
            .map {
                // VITAMIN_K rows are filtered out first, so seedIdForWire never receives that
                // kind. The other fields are carried over unchanged.
                DailyCareExportDtoV2(
                    it.id,
                    it.babyId,
                    it.occurredAtMs,
                    CareKindSeed.seedIdForWire(it.kind),
                    it.protocolId,
                )
            },
        preferences = preferences,
    )
}

private const val TAG = "DataDumpV1Compat"
