/*
 * Draws a 28 dp circular check indicator that animates between an outlined ring and a filled
 * circle with a checkmark. Three float animations driven by `checked` feed two stacked canvases.
 * The outer canvas cross-fades the outline ring into a diagonal primary-to-error gradient fill.
 * The inner 12 dp canvas draws the check stroke, fading and scaling it in 80 ms after the fill
 * starts, so the mark appears once the fill is under way.
 */
package com.zenravan.babymonito.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

@Composable
fun OrganicCheckCircle(checked: Boolean, modifier: Modifier = Modifier) {
    val fillAlpha by animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = tween(durationMillis = 250, delayMillis = 0),
        label = "fillAlpha"
    )
    val checkAlpha by animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        animationSpec = tween(durationMillis = 200, delayMillis = 80),
        label = "checkAlpha"
    )
    // The check shrinks only to 40% rather than zero, so it grows from 0.4 to 1 while it fades in,
    // and it shrinks back as it fades out when unchecked.
    val checkScale by animateFloatAsState(
        targetValue = if (checked) 1f else 0.4f,
        animationSpec = tween(durationMillis = 200, delayMillis = 80),
        label = "checkScale"
    )

    val primary = MaterialTheme.colorScheme.primary
    val error = MaterialTheme.colorScheme.error
    val outline = MaterialTheme.colorScheme.outline
    val onPrimary = MaterialTheme.colorScheme.onPrimary

    Box(
        modifier = modifier.size(28.dp),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Using the smaller side keeps the circle round even if the caller's modifier makes
            // the box non-square.
            val diameter = size.minDimension
            val strokePx = 2.dp.toPx()
            val half = diameter / 2f
            // The radius is inset by 1 dp, half the 2 dp stroke, so the ring stays inside the
            // canvas. For the 28 dp box, r = 13 dp and the stroke spans 12 to 14 dp from the
            // center.
            val r = half - 1.dp.toPx()
            val cx = size.width / 2f
            val cy = size.height / 2f

            // Ring outline (fades out when filled)
            drawCircle(
                color = outline.copy(alpha = 1f - fillAlpha),
                radius = r,
                style = Stroke(width = strokePx, cap = StrokeCap.Butt, join = StrokeJoin.Miter)
            )

            // Gradient fill circle (fades in when checked)
            if (fillAlpha > 0f) {
                // The gradient runs from the top-left to the bottom-right corner of the circle's
                // bounding square, so the colour shifts diagonally across the fill.
                drawCircle(
                    brush = Brush.linearGradient(
                        colors = listOf(primary, error),
                        start = Offset(cx - r, cy - r),
                        end = Offset(cx + r, cy + r)
                    ),
                    radius = r,
                    alpha = fillAlpha
                )
            }
        }

        // Checkmark drawn as a small inner Canvas, scaled around its own center
        Canvas(
            modifier = Modifier
                .size(12.dp)
                .alpha(checkAlpha)
                .graphicsLayer {
                    scaleX = checkScale
                    scaleY = checkScale
                }
        ) {
            val w = size.width
            val h = size.height
            val path = Path().apply {
                // The points are fractions of the canvas size, so the check keeps its shape at any
                // size: a left start, the bottom vertex, then the upper-right end.
                moveTo(w * 0.15f, h * 0.50f)
                lineTo(w * 0.40f, h * 0.72f)
                lineTo(w * 0.85f, h * 0.25f)
            }
            drawPath(
                path = path,
                color = onPrimary,
                style = Stroke(width = 2.5.dp.toPx(), cap = StrokeCap.Round, join = StrokeJoin.Round)
            )
        }
    }
}
