/*
 * Serializable medication note record for export; an absent notes field decodes as null.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class MedicationNoteExportDto(
    val id: Long,
    val babyId: Long,
    val label: String,
    val takenAtMs: Long,
    val notes: String? = null,
)
