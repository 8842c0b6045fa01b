/*
 * Immutable value pairing a dateMs timestamp with a grams weight.
 */
package com.zenravan.babymonito.feature.weight.ui

data class WeightSnapshot(
    val dateMs: Long,
    val grams: Int,
)
