/*
 * Serializable care-kind record for data transfer; input without notifyEnabled decodes with it set
 * to true.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CareKindExportDto(
    val id: Long,
    val customLabel: String?,
    val isCustom: Boolean,
    val isActive: Boolean,
    val sortOrder: Int,
    val notifyEnabled: Boolean = true,
)
