/*
 * Immutable value holder for one dot's coordinates, phase and dp radius.
 */
package com.zenravan.babymonito.ui.components

internal data class StarDot(
    val relX: Float,
    val relY: Float,
    val phase: Float,
    val radiusDp: Float,
)
