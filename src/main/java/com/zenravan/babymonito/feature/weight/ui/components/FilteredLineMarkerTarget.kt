package com.zenravan.babymonito.feature.weight.ui.components

import com.patrykandpatrick.vico.compose.cartesian.marker.LineCartesianLayerMarkerTarget

/**
 * Snapshot del target per quel cursore, con `points` filtrato al solo baby corrente,
 * usato dal nostro [BabyOnlyMarker] wrapper.
 */
internal data class FilteredLineMarkerTarget(
    override val x: Double,
    override val canvasX: Float,
    override val points: List<LineCartesianLayerMarkerTarget.Point>,
) : LineCartesianLayerMarkerTarget
