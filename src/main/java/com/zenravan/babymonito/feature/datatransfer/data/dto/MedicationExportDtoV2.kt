/*
 * Serializable export record of a baby's named medication and its dosing interval in minutes.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class MedicationExportDtoV2(
    val id: Long,
    val babyId: Long,
    val name: String,
    val intervalMinutes: Int
)
