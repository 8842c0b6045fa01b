package com.zenravan.babymonito.feature.datatransfer.data

/**
 * Per-table preview counts of what an import contains.
 */
@Suppress("ConstructorParameterNaming")
data class PreviewCounts(
    val babies: Int,
    val feedings: Int,
    val diapers: Int,
    val weights: Int,
    val medicationNotes: Int,
    val dailyCares: Int,
    val preferencesRestorable: Int,
)
