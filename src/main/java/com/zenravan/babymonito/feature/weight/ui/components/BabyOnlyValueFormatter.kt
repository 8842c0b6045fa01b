/*
 * Builds the marker tooltip text as a date and a weight for the current baby's point. It reads
 * only the first target, treats x as a number of days after birthdateMidnight in epoch
 * milliseconds, and converts the result to a UTC calendar date. The weight is the point's y value
 * taken as whole grams.
 */
package com.zenravan.babymonito.feature.weight.ui.components

import androidx.compose.ui.graphics.Color
import com.zenravan.babymonito.core.util.formatPattern
import com.zenravan.babymonito.feature.weight.ui.formatWeight
import com.patrykandpatrick.vico.compose.cartesian.CartesianDrawingContext
import com.patrykandpatrick.vico.compose.cartesian.marker.CartesianMarker
import com.patrykandpatrick.vico.compose.cartesian.marker.DefaultCartesianMarker
import com.patrykandpatrick.vico.compose.cartesian.marker.LineCartesianLayerMarkerTarget
import java.time.Instant
import java.time.ZoneId
import java.util.Locale

/**
 * Formatter del tooltip: mostra data + peso del baby corrente, ignorando i punti di
 * altre serie.
 */
internal class BabyOnlyValueFormatter(
    private val babyColor: Color,
    private val birthdateMidnight: Long,
    private val datePattern: String,
    private val locale: Locale,
) : DefaultCartesianMarker.ValueFormatter {
    override fun format(
        context: CartesianDrawingContext,
        targets: List<CartesianMarker.Target>,
    ): CharSequence {
        // An empty string is returned when there is no target, the target is not from a line
        // layer, or no point has the baby's colour.
        val target = targets.firstOrNull() ?: return ""
        val line = target as? LineCartesianLayerMarkerTarget ?: return ""
        val point = line.points.firstOrNull { it.color == babyColor } ?: return ""
        // Truncates toward zero, e.g. 3450.7 becomes 3450 grams.
        val grams = point.entry.y.toInt()
        // Fractional days scale too, e.g. x = 2.5 adds 216,000,000 ms.
        val millis = birthdateMidnight + (target.x * 86_400_000.0).toLong()
        // Using UTC keeps the day independent of the device's time zone.
        val date = Instant.ofEpochMilli(millis).atZone(UTC).toLocalDate()
        return "${formatPattern(date, datePattern, locale)} — ${formatWeight(grams, locale)}"
    }
}

private val UTC: ZoneId = ZoneId.of("UTC")
