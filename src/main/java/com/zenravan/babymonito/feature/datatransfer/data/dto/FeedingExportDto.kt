/*
 * Serializable feeding record using wire enums for type and seinDebut; its durations are
 * millisecond Longs, and seinDebut and volumeMl may be null.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class FeedingExportDto(
    val id: Long,
    val babyId: Long,
    val timestampDebut: Long,
    val type: FeedingTypeWire,
    val seinDebut: SeinWire?,
    val dureeGaucheMs: Long,
    val dureeDroiteMs: Long,
    val dureeTotaleMs: Long,
    val volumeMl: Int?,
)
