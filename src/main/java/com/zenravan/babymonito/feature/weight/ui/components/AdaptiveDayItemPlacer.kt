/*
 * Picks which x values get labels on a horizontal chart axis, treating x as a day count. The
 * spacing depends on how wide the visible range is: every whole day when the span is at or below
 * daysVisibleThreshold, otherwise every multiple of 7. valuesIn produces the labels for drawing,
 * and the same helper at weekly spacing feeds the size measurements. The margin overrides reserve
 * only the part of the tick thickness that the layer's unscalable padding does not already cover.
 */
package com.zenravan.babymonito.feature.weight.ui.components

import com.patrykandpatrick.vico.compose.cartesian.CartesianDrawingContext
import com.patrykandpatrick.vico.compose.cartesian.CartesianMeasuringContext
import com.patrykandpatrick.vico.compose.cartesian.axis.HorizontalAxis
import com.patrykandpatrick.vico.compose.cartesian.layer.CartesianLayerDimensions
import kotlin.math.ceil
import kotlin.math.floor

/**
 * Item placer adattato al range visibile: se lo span osservato e' <= [daysVisibleThreshold]
 * mostra tutti i giorni, altrimenti solo ogni settimana.
 */
internal class AdaptiveDayItemPlacer(
    private val daysVisibleThreshold: Double,
) : HorizontalAxis.ItemPlacer {

    /**
     * A span strictly greater than the threshold switches to weekly labels, e.g. threshold 30 with
     * span 45 gives 7, while span 30 gives 1.
     */
    private fun stepFor(visibleSpan: Double): Double =
        if (visibleSpan > daysVisibleThreshold) 7.0 else 1.0

    /**
     * Returns the multiples of step inside the range, anchored at x = 0 rather than at the range
     * start, e.g. 3.2..17.5 with step 7 gives start 7 and end 14, so [7, 14].
     */
    private fun valuesIn(range: ClosedFloatingPointRange<Double>, step: Double): List<Double> {
        val start = ceil(range.start / step) * step
        val end = floor(range.endInclusive / step) * step
        // With no multiple inside, start passes end (8..13 with step 7 gives 14 and 7), so the
        // result is empty; the 1e-9 slack absorbs floating-point error at exact boundaries.
        if (end + 1e-9 < start) return emptyList()
        val out = mutableListOf<Double>()
        var v = start
        while (v <= end + 1e-9) {
            out.add(v)
            v += step
        }
        return out
    }

    override fun getLabelValues(
        context: CartesianDrawingContext,
        visibleXRange: ClosedFloatingPointRange<Double>,
        fullXRange: ClosedFloatingPointRange<Double>,
        maxLabelWidth: Float,
    ): List<Double> {
        // The span is measured on the visible range, so zooming changes the step.
        val span = visibleXRange.endInclusive - visibleXRange.start
        return valuesIn(visibleXRange, stepFor(span))
    }

    // Per le misure delle etichette bastano i primi tre valori settimanali.
    override fun getWidthMeasurementLabelValues(
        context: CartesianMeasuringContext,
        layerDimensions: CartesianLayerDimensions,
        fullXRange: ClosedFloatingPointRange<Double>,
    ): List<Double> = valuesIn(fullXRange, 7.0).take(3)

    /**
     * Like the width case, this measures at most three weekly values of the full range, and yields
     * none when that range holds no multiple of 7.
     */
    override fun getHeightMeasurementLabelValues(
        context: CartesianMeasuringContext,
        layerDimensions: CartesianLayerDimensions,
        fullXRange: ClosedFloatingPointRange<Double>,
        maxLabelWidth: Float,
    ): List<Double> = valuesIn(fullXRange, 7.0).take(3)

    /**
     * For example, tick 2 and padding 0.5 give 1.5, while padding 4 gives 0, so the margin never
     * goes negative.
     */
    override fun getStartLayerMargin(
        context: CartesianMeasuringContext,
        layerDimensions: CartesianLayerDimensions,
        tickThickness: Float,
        maxLabelWidth: Float,
    ): Float = (tickThickness - layerDimensions.unscalableStartPadding).coerceAtLeast(0f)

    override fun getEndLayerMargin(
        context: CartesianMeasuringContext,
        layerDimensions: CartesianLayerDimensions,
        tickThickness: Float,
        maxLabelWidth: Float,
    ): Float = (tickThickness - layerDimensions.unscalableEndPadding).coerceAtLeast(0f)
}
