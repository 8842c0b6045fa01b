/*
 * Holds the diaper form's screen state as one immutable value that starts out loading, with no
 * type, quantities or birthdate set and a timestamp of zero.
 */
package com.zenravan.babymonito.feature.diaper.ui

import com.zenravan.babymonito.feature.diaper.data.DiaperType

data class DiaperFormUiState(
    val isLoading: Boolean = true,
    val hasNoActiveBaby: Boolean = false,
    val selectedType: DiaperType? = null,
    val typeError: Int? = null,
    val timestampMs: Long = 0L,
    val timestampError: Int? = null,
    val birthdateMs: Long? = null,
    val isSaving: Boolean = false,
    val urineQuantity: Int? = null,
    val stoolQuantity: Int? = null,
)
