package com.zenravan.babymonito.feature.weight.data

/**
 * Seuils de poids du percentile à un âge en semaines.
 */
data class PercentilePoint(
    val ageWeeks: Int,
    val p3: Int,
    val p15: Int,
    val p50: Int,
    val p85: Int,
    val p97: Int,
)
