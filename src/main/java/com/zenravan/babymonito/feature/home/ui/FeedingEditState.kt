/*
 * Holds the form state for editing one feeding entry as an immutable data class, keeping typed
 * text as raw strings next to nullable error fields, plus extra duration, breast-choice and
 * end-time fields for multi-breast mode.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import kotlinx.serialization.Serializable

@Serializable
data class FeedingEditState(
    val feedingId: Long,
    val type: FeedingType,
    val activeSein: Sein = Sein.GAUCHE,
    val dureeMinutes: String = "",
    val dureeError: Int? = null,
    val volumeMl: String = "",
    val volumeError: Int? = null,
    val timestampMs: Long = 0L,
    val originalTimestampMs: Long = timestampMs,
    val timestampError: Int? = null,
    val isSaving: Boolean = false,
    // Multi-breast mode
    val isMultiBreast: Boolean = false,
    val dureeGaucheMinutes: String = "",
    val dureeGaucheError: Int? = null,
    val dureeDroiteMinutes: String = "",
    val dureeDroiteError: Int? = null,
    val seinGaucheChecked: Boolean = false,
    val seinDroiteChecked: Boolean = false,
    val seinDebut: Sein? = null,
    val seinSelectionError: Int? = null,
    val endTimestampMs: Long = 0L,
    val resumeSeinDebut: Sein? = null
)
