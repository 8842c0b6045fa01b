package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.diaper.data.DiaperType
import kotlinx.serialization.Serializable

/**
 * State for the diaper inline edit form.
 */
@Serializable
data class DiaperEditState(
    val diaperId: Long,
    val selectedType: DiaperType,
    val timestampMs: Long,
    val originalTimestampMs: Long = timestampMs,
    val timestampError: Int? = null,
    val isSaving: Boolean = false,
    val urineQuantity: Int? = null,
    val stoolQuantity: Int? = null
)
