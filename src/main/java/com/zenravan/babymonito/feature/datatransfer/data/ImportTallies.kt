package com.zenravan.babymonito.feature.datatransfer.data

/** Per-table imported/skipped counts. */
@Suppress("ConstructorParameterNaming")
data class ImportTallies(
    val babiesImported: Int,
    val babiesSkipped: Int,
    val feedingsImported: Int,
    val feedingsSkipped: Int,
    val diapersImported: Int,
    val diapersSkipped: Int,
    val weightsImported: Int,
    val weightsSkipped: Int,
    val medicationNotesImported: Int,
    val medicationNotesSkipped: Int,
    val dailyCaresImported: Int,
    val dailyCaresSkipped: Int,
    val preferencesUpdated: Int,
)
