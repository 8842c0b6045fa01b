/*
 * Fills the screen behind the given content with a themed ambient background. It picks a plain
 * surface fill or a surface-to-surfaceVariant vertical gradient, then paints two faint radial
 * color blobs on a Canvas. When the surface color reads as dark, a second Canvas paints a fixed
 * star field. An infinite transition drives the star alpha values. The caller's content is
 * composed last, so it sits above both canvases.
 */
package com.zenravan.babymonito.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random
import kotlin.ranges.coerceAtLeast

// Fixed seed, so the star layout is always the same
private val STARS: List<StarDot> = run {
    // Seeding the generator means every launch yields the same sequence, so each star keeps its
    // place across recompositions and restarts.
    val rng = Random(seed = 42)
    // nextFloat returns values in [0, 1), so relX and relY are fractions of the canvas size, phase
    // falls in [0, 2π), and radiusDp falls between 1.5 and 3 dp.
    List(28) {
        StarDot(
            relX = rng.nextFloat(),
            relY = rng.nextFloat(),
            phase = rng.nextFloat() * 2f * PI.toFloat(),
            radiusDp = 1.5f + rng.nextFloat() * 1.5f,
        )
    }
}

/**
 * Full-size ambient background.
 * Applies the surface fill (a vertical surface gradient in light themes) and draws two
 * radial color blobs driven by the theme's primary and secondary colors.
 * In dark themes, twinkling stars are drawn on top.
 */
@Composable
fun OrganicBackground(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    // Darkness is inferred from the surface's red channel alone; a surface with red 0.1 counts as
    // dark, and one with red 0.9 counts as light.
    val isDark = colors.surface.red < 0.5f

    val backgroundModifier = if (isDark) {
        Modifier.background(colors.surface)
    } else {
        Modifier.background(
            Brush.verticalGradient(listOf(colors.surface, colors.surfaceVariant))
        )
    }

    val infiniteTransition = rememberInfiniteTransition(label = "starTwinkle")
    // The value sweeps linearly from 0 to 2π over ten seconds and then jumps back to 0. Because
    // sine has period 2π, the restart is seamless. Since the stars use sin², each star brightens
    // twice per cycle.
    val starTick by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 2f * PI.toFloat(),
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 10000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart,
        ),
        label = "starTick",
    )

    // Layers stack in declaration order: background fill, then blobs, then stars, then content.
    Box(modifier = modifier.fillMaxSize().then(backgroundModifier)) {
        // clearAndSetSemantics with an empty block keeps this purely decorative layer out of the
        // accessibility tree.
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .clearAndSetSemantics {},
        ) {
            val primary = colors.primary
            val secondary = colors.secondary
            // The blobs are slightly fainter on dark surfaces than on light ones.
            val blob1Alpha = if (isDark) 0.10f else 0.16f
            val blob2Alpha = if (isDark) 0.08f else 0.12f

            // Blob 1 — primary, top-right corner
            val c1 = Offset(size.width * 0.90f, size.height * 0.08f)
            // Radius scales with width only. For example, a 1000 px wide canvas gets a 280 px blob
            // centred at x = 900. The gradient reaches zero alpha at 70% of the radius, so the
            // outer ring is transparent.
            val r1 = size.width * 0.28f
            drawCircle(
                brush = Brush.radialGradient(
                    colorStops = arrayOf(
                        0f to primary.copy(alpha = blob1Alpha),
                        0.7f to primary.copy(alpha = 0f),
                        1f to primary.copy(alpha = 0f),
                    ),
                    center = c1,
                    radius = r1,
                ),
                radius = r1,
                center = c1,
            )

            // Blob 2 — secondary, bottom-left corner
            val c2 = Offset(size.width * 0.10f, size.height * 0.70f)
            // This blob is smaller than the first; at 1000 px width its radius is 230 px.
            val r2 = size.width * 0.23f
            drawCircle(
                brush = Brush.radialGradient(
                    colorStops = arrayOf(
                        0f to secondary.copy(alpha = blob2Alpha),
                        0.7f to secondary.copy(alpha = 0f),
                        1f to secondary.copy(alpha = 0f),
                    ),
                    center = c2,
                    radius = r2,
                ),
                radius = r2,
                center = c2,
            )
        }

        // Star dots — animate by updating alpha each frame
        if (isDark) {
            val onSurface = colors.onSurface
            Canvas(modifier = Modifier.fillMaxSize().clearAndSetSemantics {}) {
                STARS.forEach { star ->
                    // Alpha follows sin², never dropping below 0.05
                    val s = sin(starTick + star.phase)
                    // The product s² × 0.45 ranges from 0 to 0.45, then the floor is applied. For
                    // example, s = 0.5 gives 0.1125, while s = 0.2 gives 0.018, which is raised to
                    // 0.05.
                    val alpha = (s * s * 0.45f).coerceAtLeast(0.05f)
                    // Converting dp to px inside the draw scope uses the current density, so stars
                    // keep the same physical size across screens.
                    val radius = star.radiusDp.dp.toPx()
                    val center = Offset(size.width * star.relX, size.height * star.relY)
                    drawCircle(color = onSurface.copy(alpha = alpha), radius = radius, center = center)
                }
            }
        }

        content()
    }
}

// region Previews

@Preview(showBackground = true, name = "OrganicBackground - Light")
@Composable
private fun OrganicBackgroundLightPreview() {
    // Both previews render an empty content lambda, so only the background layers are shown.
    BabyMonitoTheme(themeMode = ThemeMode.LIGHT) {
        OrganicBackground {}
    }
}

@Preview(showBackground = true, name = "OrganicBackground - Dark")
@Composable
private fun OrganicBackgroundDarkPreview() {
    // Under the dark theme the surface should fall below the red threshold, which makes the stars
    // appear.
    BabyMonitoTheme(themeMode = ThemeMode.DARK) {
        OrganicBackground {}
    }
}

// endregion
