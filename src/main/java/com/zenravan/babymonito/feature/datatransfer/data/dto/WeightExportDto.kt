/*
 * Serializable weight record for export, holding whole grams and a millisecond timestamp.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class WeightExportDto(
    val id: Long,
    val babyId: Long,
    val measuredAtMs: Long,
    val weightGrams: Int,
)
