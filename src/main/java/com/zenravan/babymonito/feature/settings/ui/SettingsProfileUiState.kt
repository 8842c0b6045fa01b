/*
 * Immutable state of the baby profile settings form: name, birthdate in epoch milliseconds, sex,
 * per-field errors, and loading, submitting and validity flags.
 */
package com.zenravan.babymonito.feature.settings.ui

import com.zenravan.babymonito.feature.baby.data.BabySex

/**
 * Defaults describe a form still loading, with an empty name, no birthdate and zero picker bounds.
 */
data class SettingsProfileUiState(
    val babyName: String = "",
    val birthdateMs: Long? = null,
    val nameError: Int? = null,
    val birthdateError: Int? = null,
    val nameTouched: Boolean = false,
    val isSubmitting: Boolean = false,
    val isLoading: Boolean = true,
    val pickerMinUtcMs: Long = 0L,
    val pickerMaxUtcMs: Long = 0L,
    val isFormValid: Boolean = false,
    val weightOutlierIndicatorEnabled: Boolean = true,
    val sex: BabySex? = null,
)
