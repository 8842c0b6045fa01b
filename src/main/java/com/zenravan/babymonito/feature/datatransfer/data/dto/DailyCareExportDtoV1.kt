/*
 * Serializable export record for one daily care event, whose kind and slot are carried as wire
 * enums.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class DailyCareExportDtoV1(
    val id: Long,
    val babyId: Long,
    val occurredAtMs: Long,
    val kind: DailyCareKindWire,
    val slot: CareSlotWire,
    val protocolId: String,
)
