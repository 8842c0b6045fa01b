/*
 * Draws a horizontally scrolling row of five percentile legend entries for the weight chart, each
 * a short line sample drawn on a Canvas followed by a text label. WeightChartLegend derives three
 * colours from the current theme once and passes them down to LegendEntry: P3 and P97 share one
 * solid colour, P15 and P85 share a dashed colour, and P50 gets its own colour and a thicker
 * stroke. Two previews render the legend in the light and dark theme modes.
 */
package com.zenravan.babymonito.feature.weight.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode

/**
 * Legend for the OMS weight chart.
 *
 * Lines: P3, P15, P50, P85, P97. Each entry shows a small coloured line sample followed by the
 * percentile label. Entries are not clickable.
 *
 * The composable scrolls horizontally on very narrow cards so labels are never clipped.
 */
@Composable
fun WeightChartLegend(modifier: Modifier = Modifier) {
    // The string is read here because stringResource is composable and cannot be called inside the
    // semantics lambda; the whole row is announced through this one description.
    val legendDescription = stringResource(R.string.weight_chart_legend_cd)
    // Colours come from the active colour scheme, so they follow the theme supplied by
    // BabyMonitoTheme; alpha below 1 softens each against the surface.
    val p3P97Color = MaterialTheme.colorScheme.error.copy(alpha = 0.75f)
    val p15P85Color = MaterialTheme.colorScheme.tertiary.copy(alpha = 0.7f)
    val p50Color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.9f)

    // horizontalScroll lets the row grow wider than its container instead of clipping the last
    // labels.
    Row(
        modifier =
            modifier
                .testTag("weight_chart_legend")
                .horizontalScroll(rememberScrollState())
                .semantics { contentDescription = legendDescription },
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Entries are listed from lowest to highest percentile, which is not the same sequence as
        // OMS_SERIES_ORDER.
        LegendEntry(label = "P3", color = p3P97Color, isDashed = false, thicknessDp = 1.5f)
        LegendEntry(label = "P15", color = p15P85Color, isDashed = true, thicknessDp = 1.5f)
        LegendEntry(label = "P50", color = p50Color, isDashed = false, thicknessDp = 2f)
        LegendEntry(label = "P85", color = p15P85Color, isDashed = true, thicknessDp = 1.5f)
        LegendEntry(label = "P97", color = p3P97Color, isDashed = false, thicknessDp = 1.5f)
    }
}

@Composable
private fun LegendEntry(
    label: String,
    color: Color,
    isDashed: Boolean,
    thicknessDp: Float,
) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Canvas(modifier = Modifier.size(width = 16.dp, height = 4.dp)) {
            // thicknessDp is a plain Float, so it is turned into pixels by the DrawScope density;
            // for example, 1.5 at density 2 gives a 3 px stroke.
            val strokePx = thicknessDp * density
            val pathEffect =
                if (isDashed) {
                    // Dashes are 6 dp on and 4 dp off, also scaled by density; across the 16 dp
                    // sample this gives one full 10 dp period and then a 6 dp dash.
                    PathEffect.dashPathEffect(floatArrayOf(6f * density, 4f * density), 0f)
                } else {
                    null
                }
            // The line spans the full 16 dp width at the vertical middle of the 4 dp box; Butt
            // caps stop the stroke from extending past either end.
            drawLine(
                color = color,
                start = Offset(0f, size.height / 2f),
                end = Offset(size.width, size.height / 2f),
                strokeWidth = strokePx,
                cap = StrokeCap.Butt,
                pathEffect = pathEffect,
            )
        }
        // The label colour is the same for every entry, so only the line sample shows the series
        // colour.
        Text(
            text = label,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// --- Previews ---

@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun WeightChartLegendPreviewLight() {
    BabyMonitoTheme(themeMode = ThemeMode.LIGHT) {
        WeightChartLegend()
    }
}

@androidx.compose.ui.tooling.preview.Preview(showBackground = true)
@Composable
private fun WeightChartLegendPreviewDark() {
    BabyMonitoTheme(themeMode = ThemeMode.DARK) {
        WeightChartLegend()
    }
}
