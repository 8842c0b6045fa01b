/*
 * Onboarding form as one immutable value whose defaults describe an empty, untouched, invalid
 * form; null in an Int? error field means none.
 */
package com.zenravan.babymonito.feature.baby.ui

import com.zenravan.babymonito.feature.baby.data.BabySex

data class OnboardingUiState(
    val babyName: String = "",
    val birthdateMs: Long? = null,
    val nameError: Int? = null,
    val birthdateError: Int? = null,
    val nameTouched: Boolean = false,
    val isSubmitting: Boolean = false,
    val errorMessage: Int? = null,
    val pickerMinUtcMs: Long = 0L,
    val pickerMaxUtcMs: Long = 0L,
    val isFormValid: Boolean = false,
    val sex: BabySex? = null,
    val sexError: Int? = null,
    val sexTouched: Boolean = false,
)
