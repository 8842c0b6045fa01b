package com.zenravan.babymonito.feature.weight.ui

import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity

/**
 * All fields are vals, so every change means a new instance. The defaults describe the first
 * frame: isLoading is true, no dialog is open, and dateMs and todayMidnight stay 0 until set. A
 * non-null editingWeightId marks an edit rather than an add, and a non-null pendingDeleteId shows
 * the delete dialog.
 */
data class WeightUiState(
    /** True while the initial data is loading. */
    val isLoading: Boolean = true,
    /** True when loading has finished but no active baby exists. */
    val hasNoActiveBaby: Boolean = false,
    val activeBaby: BabyEntity? = null,
    /** All weight measurements for the active baby. */
    val measurements: List<WeightEntity> = emptyList(),

    // Add-dialog state
    val dialogOpen: Boolean = false,
    /** Non-null when editing rather than adding a new measurement. */
    val editingWeightId: Long? = null,
    /** Baby ID snapshotted when the edit dialog is opened. */
    val editingBabyId: Long? = null,
    val weightInput: String = "",
    /** Epoch milliseconds for the measurement date being entered. */
    val dateMs: Long = 0L,
    /** Epoch milliseconds of today's midnight. */
    val todayMidnight: Long = 0L,

    // Validation errors — resource IDs; null = no error
    val weightError: Int? = null,
    val dateError: Int? = null,
    val isSaving: Boolean = false,

    // Delete-confirmation state
    /** Non-null when the confirm-delete dialog is visible; holds the target weight ID. */
    val pendingDeleteId: Long? = null,
    val isDeleting: Boolean = false,

    /** True when out-of-range highlighting is enabled. */
    val outlierIndicatorEnabled: Boolean = true,
    /** True when the current save would place the measurement outside the reference range. */
    val isOutsidePercentile: Boolean = false,
    /** True while the outlier explanation dialog is open. */
    val outlierExplanationOpen: Boolean = false,
)
