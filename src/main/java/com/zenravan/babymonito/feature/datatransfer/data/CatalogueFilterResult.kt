package com.zenravan.babymonito.feature.datatransfer.data

/**
 * Result of filtering a catalogue of entities.
 *
 * - [kept] are the rows that remain.
 * - [skippedIds] are the IDs of the rows that were left out.
 */
data class CatalogueFilterResult<T>(
    val kept: List<T>,
    val skippedIds: List<Long>,
)
