/*
 * Holds a care entry's id, timestamp and saving flag, serializable with kotlinx.serialization.
 */
package com.zenravan.babymonito.feature.home.ui

import kotlinx.serialization.Serializable

@Serializable
data class DailyCareEditState(
    val careId: Long,
    val timestampMs: Long,
    val isSaving: Boolean = false,
)
