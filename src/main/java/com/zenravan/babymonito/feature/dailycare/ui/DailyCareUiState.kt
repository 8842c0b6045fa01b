package com.zenravan.babymonito.feature.dailycare.ui

import com.zenravan.babymonito.feature.baby.data.BabyEntity

/**
 * UI state for the daily care feature.
 */
data class DailyCareUiState(
    val isLoading: Boolean = true,
    val activeBaby: BabyEntity? = null,
    val hasNoActiveBaby: Boolean = false,
    val items: List<CareItem> = emptyList(),
)
