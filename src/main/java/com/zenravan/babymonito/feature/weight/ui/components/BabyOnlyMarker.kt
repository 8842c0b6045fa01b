/*
 * Wraps another chart marker and passes it only the data points drawn in the current baby's
 * colour. Each drawing call keeps only line-layer targets, keeps only their points whose colour
 * equals babyColor, and rebuilds each survivor as a FilteredLineMarkerTarget with the original x
 * and canvasX. Targets left with no points are discarded. If nothing remains, the delegate is not
 * called at all, so no marker appears. Margin measurement goes to the delegate unchanged, so space
 * is still reserved from the whole model.
 */
package com.zenravan.babymonito.feature.weight.ui.components

import androidx.compose.ui.graphics.Color
import com.patrykandpatrick.vico.compose.cartesian.CartesianDrawingContext
import com.patrykandpatrick.vico.compose.cartesian.CartesianMeasuringContext
import com.patrykandpatrick.vico.compose.cartesian.data.CartesianChartModel
import com.patrykandpatrick.vico.compose.cartesian.layer.CartesianLayerDimensions
import com.patrykandpatrick.vico.compose.cartesian.layer.CartesianLayerMargins
import com.patrykandpatrick.vico.compose.cartesian.layer.HorizontalCartesianLayerMargins
import com.patrykandpatrick.vico.compose.cartesian.marker.CartesianMarker
import com.patrykandpatrick.vico.compose.cartesian.marker.LineCartesianLayerMarkerTarget

/**
 * Wrapper che inoltra al marker delegato solo i punti la cui serie ha il
 * colore del baby corrente.
 */
internal class BabyOnlyMarker(
    private val delegate: CartesianMarker,
    private val babyColor: Color,
) : CartesianMarker {

    override fun drawOverLayers(
        context: CartesianDrawingContext,
        targets: List<CartesianMarker.Target>,
    ) {
        // Targets that are not from a line layer are dropped, not passed through.
        val filtered = targets.mapNotNull { target ->
            val line = target as? LineCartesianLayerMarkerTarget ?: return@mapNotNull null
            // Colour equality is the only link between a point and the baby, so any other series
            // drawn in the same colour also passes.
            val keptPoints = line.points.filter { it.color == babyColor }
            if (keptPoints.isEmpty()) null
            else FilteredLineMarkerTarget(target.x, target.canvasX, keptPoints)
        }
        if (filtered.isNotEmpty()) {
            delegate.drawOverLayers(context, filtered)
        }
    }

    /**
     * This repeats the filtering in drawOverLayers, and the two blocks must stay identical so the
     * under and over passes agree on which points to mark.
     */
    override fun drawUnderLayers(
        context: CartesianDrawingContext,
        targets: List<CartesianMarker.Target>,
    ) {
        val filtered = targets.mapNotNull { target ->
            val line = target as? LineCartesianLayerMarkerTarget ?: return@mapNotNull null
            val keptPoints = line.points.filter { it.color == babyColor }
            if (keptPoints.isEmpty()) null
            else FilteredLineMarkerTarget(target.x, target.canvasX, keptPoints)
        }
        if (filtered.isNotEmpty()) {
            delegate.drawUnderLayers(context, filtered)
        }
    }

    override fun updateHorizontalLayerMargins(
        context: CartesianMeasuringContext,
        horizontalLayerMargins: HorizontalCartesianLayerMargins,
        layerHeight: Float,
        model: CartesianChartModel,
    ) {
        // Lascia le misure al marker originale.
        delegate.updateHorizontalLayerMargins(context, horizontalLayerMargins, layerHeight, model)
    }

    /**
     * Margins are based on the full model, not on the filtered targets.
     */
    override fun updateLayerMargins(
        context: CartesianMeasuringContext,
        layerMargins: CartesianLayerMargins,
        layerDimensions: CartesianLayerDimensions,
        model: CartesianChartModel,
    ) {
        delegate.updateLayerMargins(context, layerMargins, layerDimensions, model)
    }
}
