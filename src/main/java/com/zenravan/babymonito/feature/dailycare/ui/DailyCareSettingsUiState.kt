/*
 * Immutable state of the care kinds settings screen and its add dialog.
 */
package com.zenravan.babymonito.feature.dailycare.ui

import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity

/**
 * The defaults describe the first load: loading, no kinds, and the dialog hidden.
 */
data class DailyCareSettingsUiState(
    val kinds: List<CareKindEntity> = emptyList(),
    val isLoading: Boolean = true,
    val addDialogVisible: Boolean = false,
    val addDialogLabel: String = "",
    val addDialogError: Int? = null,
    val isAdding: Boolean = false,
)
