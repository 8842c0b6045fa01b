/*
 * Serializable daily care event record whose kind is a numeric id and which has no slot field.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class DailyCareExportDtoV2(
    val id: Long,
    val babyId: Long,
    val occurredAtMs: Long,
    val careKindId: Long,
    val protocolId: String,
)
