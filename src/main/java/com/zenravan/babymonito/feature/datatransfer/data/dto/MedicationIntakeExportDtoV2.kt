/*
 * Serializable export record of one medication intake by a baby, with its time in milliseconds.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class MedicationIntakeExportDtoV2(
    val id: Long,
    val babyId: Long,
    val medicationId: Long,
    val takenAtMs: Long
)
