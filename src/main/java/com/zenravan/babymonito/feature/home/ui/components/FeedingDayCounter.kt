package com.zenravan.babymonito.feature.home.ui.components

import android.provider.Settings
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Pause
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

// Snake border tuning: body length as a fraction of the perimeter, and the number
// of sampled gradient stops.
private const val SNAKE_LEN_RATIO = 0.30f
private const val SNAKE_STOPS = 128

/**
 * Reusable banner displaying the running feeding chronometer for the active breast.
 *
 * ## Paused state
 * When [isPaused] is `true`, the pause message is shown instead of the running
 * counter, a static (no sweep) outline-colored border frames the card and a
 * pause icon is shown.
 *
 * ## Accessibility
 * The whole banner is a button (tappable whether the feeding is running or
 * paused) described by an explicit [contentDescription], so a screen reader
 * announces the activity and its duration.
 *
 * A tapered arc covering 30% of the perimeter rotates slowly around the border
 * while the feeding is running — unless Android's system "Remove animations"
 * preference ([Settings.Global.ANIMATOR_DURATION_SCALE] == 0) is enabled, in
 * which case the animation is fully disabled (animateFloat is not called) and a
 * static border is shown instead.
 *
 * @param elapsedMs Total elapsed time in milliseconds (pause-adjusted).
 * @param activeSein The breast currently being fed on.
 * @param isPaused When `true`, shows the pause message instead of the timer,
 *   a static outline border and a pause icon.
 * @param partialInactiveSeinMs Time-per-breast counter: accumulated elapsed ms
 *   of the **inactive** (previously fed) breast, rendered as a second `M:SS`
 *   chunk after the active breast timer. `0` (default) renders the
 *   single-breast text.
 * @param onClick Called when the card is tapped — whether the feeding is running
 *   or paused.
 */
@Composable
fun FeedingDayCounter(
    elapsedMs: Long,
    activeSein: Sein,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    isPaused: Boolean = false,
    partialInactiveSeinMs: Long = 0L
) {
    val context = LocalContext.current
    val density = LocalDensity.current
    val colorScheme = MaterialTheme.colorScheme

    // Read the system "Remove animations" setting once per context and cache it.
    // The cached boolean picks the static vs. animated border branch below.
    val animationsEnabled = remember(context) {
        val scale = try {
            Settings.Global.getFloat(
                context.contentResolver,
                Settings.Global.ANIMATOR_DURATION_SCALE,
                1f
            )
        } catch (_: Settings.SettingNotFoundException) {
            1f
        }
        // Only an exact 0 disables the animation. Any other scale, such as 0.5, keeps it running,
        // and a missing setting counts as 1.
        scale != 0f
    }

    // Animate a tapered snake arc around the border — only when animations are
    // enabled AND the feeding is actually running. While paused the infinite
    // transition is skipped entirely and a static border is drawn instead.
    val snakeProgress = if (animationsEnabled && !isPaused) {
        val transition = rememberInfiniteTransition(label = "feeding_day_counter_border")
        val p by transition.animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(durationMillis = 6000, easing = LinearEasing),
                repeatMode = RepeatMode.Restart
            ),
            label = "snake_progress"
        )
        p
    } else {
        0f
    }

    // Pixel sizes are recomputed only when the density changes.
    val strokePx = remember(density) { with(density) { 2.dp.toPx() } }
    val cornerPx = remember(density) { with(density) { 16.dp.toPx() } }
    val primary = colorScheme.primary
    // Static paused border uses the neutral outline color.
    val pausedBorder = colorScheme.outline

    val seinLabel = stringResource(
        if (activeSein == Sein.GAUCHE) {
            R.string.feeding_chrono_sein_gauche
        } else {
            R.string.feeding_chrono_sein_droite
        }
    )
    // Screen-reader label for the breast, shared with the feeding-event line.
    val seinDescMasculine = stringResource(
        if (activeSein == Sein.GAUCHE) {
            R.string.feeding_event_sein_gauche_m
        } else {
            R.string.feeding_event_sein_droite_m
        }
    )
    // Negative elapsed time shows as 0:00. Integer division truncates, so 75_000 ms gives 75 s,
    // shown as 1:15. Minutes are never wrapped into hours, so 90 minutes shows as 90:xx.
    val totalSeconds = (elapsedMs.coerceAtLeast(0L)) / 1000L
    val mFull = (totalSeconds / 60).toInt()
    val sFull = (totalSeconds % 60).toInt()
    // The M:SS part is formatted separately and passed into the banner templates.
    val durationPart = stringResource(R.string.feeding_chrono_timer_mm_ss, mFull, sFull)

    // Time-per-breast: whether the other breast has accumulated time, and its
    // labels. Without it the single-breast strings are used.
    val hasPrev = partialInactiveSeinMs > 0L
    val otherSide = if (activeSein == Sein.GAUCHE) Sein.DROITE else Sein.GAUCHE
    val otherLabel = stringResource(
        if (otherSide == Sein.GAUCHE) {
            R.string.feeding_chrono_sein_gauche
        } else {
            R.string.feeding_chrono_sein_droite
        }
    )
    val otherDescMasculine = stringResource(
        if (otherSide == Sein.GAUCHE) {
            R.string.feeding_event_sein_gauche_m
        } else {
            R.string.feeding_event_sein_droite_m
        }
    )
    // This is clamped and truncated the same way as the active timer. For example, 495_000 ms
    // gives 8:15.
    val prevTotalSeconds = (partialInactiveSeinMs.coerceAtLeast(0L)) / 1000L
    val prevM = (prevTotalSeconds / 60).toInt()
    val prevS = (prevTotalSeconds % 60).toInt()
    val prevDurationPart = stringResource(R.string.feeding_chrono_timer_mm_ss, prevM, prevS)

    // Visible banner text.
    val displayText = when {
        // While paused without previous time only the label is shown. With previous time, both
        // durations are still shown.
        isPaused && hasPrev -> stringResource(
            R.string.home_feeding_chrono_paused_text_with_previous,
            seinLabel, durationPart, otherLabel, prevDurationPart
        )
        isPaused -> stringResource(R.string.home_feeding_chrono_paused_text, seinLabel)
        hasPrev -> stringResource(
            R.string.home_feeding_chrono_text_with_previous,
            seinLabel, durationPart, otherLabel, prevDurationPart
        )
        else -> stringResource(R.string.home_feeding_chrono_text, seinLabel, durationPart)
    }

    // Screen-reader description for the whole banner, distinct from the visible text.
    val contentDescription = when {
        isPaused && hasPrev -> stringResource(
            R.string.home_feeding_chrono_paused_cd_with_previous,
            seinDescMasculine, mFull, sFull, otherDescMasculine, prevM, prevS
        )
        // The paused single-breast description reuses the visible paused text, so it announces no
        // duration.
        isPaused -> stringResource(R.string.home_feeding_chrono_paused_text, seinLabel)
        hasPrev -> stringResource(
            R.string.home_feeding_chrono_cd_with_previous,
            seinDescMasculine, mFull, sFull, otherDescMasculine, prevM, prevS
        )
        else -> stringResource(
            R.string.home_feeding_chrono_cd,
            seinDescMasculine, mFull, sFull
        )
    }

    // The border and background come before padding, so both span the whole card. The padding only
    // insets the Row.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .semantics {
                this.contentDescription = contentDescription
                role = Role.Button // the card is a button, not a timer
            }
            // The whole card is clickable, whether running or paused.
            .clickable(onClick = onClick)
            .drawBehind {
                // The stroke is drawn first, and the translucent background is then painted over
                // it.
                when {
                    // Paused: a single static outline stroke framing the card.
                    isPaused ->
                        drawRoundRectStroke(pausedBorder, strokePx, cornerPx, size)
                    // Running with animations: rotating snake arc.
                    animationsEnabled ->
                        drawSnakeBorder(primary, strokePx, cornerPx, size, snakeProgress)
                    // Running with system animations removed: static border.
                    else ->
                        drawRoundRectStroke(primary, strokePx, cornerPx, size)
                }
            }
            .background(
                color = primary.copy(alpha = 0.16f),
                shape = RoundedCornerShape(16.dp)
            )
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isPaused) {
                // Small pause icon replaces the running dot.
                Icon(
                    imageVector = Icons.Outlined.Pause,
                    contentDescription = null, // Decorative
                    modifier = Modifier.size(14.dp),
                    tint = primary
                )
            } else {
                // Small accent dot in front of the timer.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(primary, shape = CircleShape)
                )
            }
            Text(
                text = displayText,
                color = primary,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Draws a gradually-tapered orbiting "snake" arc along the perimeter of this
 * rounded rect. The arc is a gradient-stop sequence addressed by the angle
 * around the rect's center, so a [Brush.sweepGradient] renders a bright
 * head that fades to fully transparent at the tail — the rest of the border
 * stays invisible — and no per-frame `Path` is allocated.
 */
private fun DrawScope.drawSnakeBorder(
    color: Color,
    strokePx: Float,
    cornerPx: Float,
    sz: Size,
    progress: Float,
) {
    // Nothing is drawn when the card is no larger than two strokes in either dimension.
    if (sz.minDimension <= strokePx * 2f) return

    val halfStroke = strokePx / 2f
    val left = halfStroke
    val top = halfStroke
    val right = sz.width - halfStroke
    val bottom = sz.height - halfStroke
    val innerW = right - left
    val innerH = bottom - top
    // The corner radius is capped at half the smaller inner side. For example, an inner size of
    // 300×40 with cornerPx 42 gives r = 20.
    val r = minOf(cornerPx, minOf(innerW, innerH) / 2f).coerceAtLeast(0f)
    val cx = sz.width / 2f
    val cy = sz.height / 2f

    val sideH = (innerW - 2f * r).coerceAtLeast(0f)
    val sideV = (innerH - 2f * r).coerceAtLeast(0f)
    val arcLen = (PI.toFloat() / 2f) * r
    // For an inner size of 300×40 with r = 16: sideH = 268, sideV = 8, arcLen ≈ 25.13, so the
    // perimeter ≈ 4 × 25.13 + 536 + 16 ≈ 652.5 px.
    val perimeter = 4f * arcLen + 2f * sideH + 2f * sideV
    // A zero perimeter leaves no path to sample, so nothing is drawn.
    if (perimeter <= 0f) return

    // Kotlin's % keeps the sign of the dividend, so a negative progress is shifted back into
    // [0,1).
    var head = progress % 1f
    if (head < 0f) head += 1f

    val angles = FloatArray(SNAKE_STOPS)
    val alphas = FloatArray(SNAKE_STOPS)
    for (i in 0 until SNAKE_STOPS) {
        // Stops are spaced evenly by arc length, not by angle, so straight edges and corners get
        // equal coverage. Each sample is then turned into the angle that sweepGradient expects.
        val s = perimeter * (i / SNAKE_STOPS.toFloat())
        val (px, py) =
            pointOnRoundedRect(s, left, top, right, bottom, r, sideH, sideV, arcLen)
        val ang = atan2(py - cy, px - cx)
        // atan2 returns (-π, π]. Dividing by 2π and wrapping with +1 and % 1 maps it to [0,1).
        // With y pointing down, a growing angle runs clockwise, the same direction sweepGradient
        // uses.
        angles[i] = (ang / (2f * PI.toFloat()) + 1f) % 1f // normalize to [0,1)

        // This is how far behind the head this stop sits, as a fraction of the perimeter, wrapped
        // into [0,1). With head 0.5 and stop 0.4, ahead is 0.1, so t = 1 - 0.1/0.30 ≈ 0.667 and
        // alpha ≈ 0.444.
        var ahead = (head - i / SNAKE_STOPS.toFloat()) % 1f
        if (ahead < 0f) ahead += 1f
        // Stops more than SNAKE_LEN_RATIO behind the head are fully transparent, so only 30% of
        // the border is visible.
        alphas[i] = if (ahead > SNAKE_LEN_RATIO) {
            0f
        } else {
            val t = 1f - ahead / SNAKE_LEN_RATIO
            t * t // gradual taper (quadratic fade-out along the tail)
        }
    }

    // sweepGradient lays stops clockwise from angle 0 (3 o'clock). Sort by angle
    // so positions are monotonic, then close the loop at angle 0 with the alpha
    // interpolated across the seam (same alpha at 0 and 1).
    val stops = (0 until SNAKE_STOPS)
        .map { angles[it] to alphas[it] }
        .sortedBy { it.first }
    val first = stops.first()
    val last = stops.last()
    val gapBefore = first.first
    val gapAfter = 1f - last.first
    val gap = gapBefore + gapAfter
    // The seam alpha is interpolated linearly between the last stop and the first stop, measured
    // across angle 0/1. For example, with first at 0.01 (alpha 0), last at 0.98 (alpha 0.6) and
    // gap 0.03, seamAlpha = 0.6 - 0.6 × 0.02/0.03 = 0.2.
    val seamAlpha = if (gap > 0f) {
        last.second + (first.second - last.second) * (gapAfter / gap)
    } else {
        first.second
    }
    val colorStops = buildList(stops.size + 2) {
        add(0f to color.copy(alpha = seamAlpha))
        stops.forEach { (ang, a) -> add(ang to color.copy(alpha = a)) }
        add(1f to color.copy(alpha = seamAlpha))
    }

    // sweepGradient needs stop positions in ascending order, which is why the stops were sorted
    // and bracketed with 0f and 1f.
    val brush = Brush.sweepGradient(*colorStops.toTypedArray(), center = Offset(cx, cy))
    drawRoundRect(
        brush = brush,
        topLeft = Offset(halfStroke, halfStroke),
        size = Size(innerW, innerH),
        cornerRadius = CornerRadius(cornerPx),
        style = Stroke(strokePx),
    )
}

/** Point at arc-length [s] along the rounded-rect path, clockwise from the top edge. */
private fun pointOnRoundedRect(
    s: Float,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
    r: Float,
    sideH: Float,
    sideV: Float,
    arcLen: Float,
): Pair<Float, Float> {
    // The path runs clockwise in segment order: top edge, top-right arc, right edge, bottom-right
    // arc, bottom edge, bottom-left arc, left edge, top-left arc. s is consumed segment by
    // segment.
    var d = s
    if (d < sideH) return (left + r + d) to top
    d -= sideH
    if (d < arcLen) {
        // When r is 0, arcLen is 0 and this guard avoids dividing by zero.
        val f = if (arcLen > 0f) d / arcLen else 0f
        // The top-right arc sweeps from -π/2 (top) to 0 (right).
        val ang = -PI.toFloat() / 2f + f * (PI.toFloat() / 2f)
        return (right - r + r * cos(ang)) to (top + r + r * sin(ang))
    }
    d -= arcLen
    if (d < sideV) return right to (top + r + d)
    d -= sideV
    if (d < arcLen) {
        val f = if (arcLen > 0f) d / arcLen else 0f
        val ang = f * (PI.toFloat() / 2f)
        return (right - r + r * cos(ang)) to (bottom - r + r * sin(ang))
    }
    d -= arcLen
    if (d < sideH) return (right - r - d) to bottom
    d -= sideH
    if (d < arcLen) {
        val f = if (arcLen > 0f) d / arcLen else 0f
        val ang = PI.toFloat() / 2f + f * (PI.toFloat() / 2f)
        return (left + r + r * cos(ang)) to (bottom - r + r * sin(ang))
    }
    d -= arcLen
    if (d < sideV) return left to (bottom - r - d)
    d -= sideV
    // Any remainder lands on the last arc. The callers only pass s below the perimeter.
    val f = if (arcLen > 0f) d / arcLen else 0f
    val ang = PI.toFloat() + f * (PI.toFloat() / 2f)
    return (left + r + r * cos(ang)) to (top + r + r * sin(ang))
}

/** Draws a single static (non-animated) round-rect stroke framing this draw area. */
private fun DrawScope.drawRoundRectStroke(
    color: Color,
    strokePx: Float,
    cornerPx: Float,
    sz: Size,
) {
    // The static stroke is skipped when the card is no larger than one stroke width.
    if (sz.minDimension <= strokePx) return
    val halfStroke = strokePx / 2f
    drawRoundRect(
        color = color,
        topLeft = Offset(halfStroke, halfStroke),
        size = Size(sz.width - strokePx, sz.height - strokePx),
        cornerRadius = CornerRadius(cornerPx),
        style = Stroke(width = strokePx)
    )
}

@Preview(name = "Cadran · tétée côté gauche", showBackground = true)
@Composable
private fun FeedingDayCounterGauchePreview() = BabyMonitoTheme {
    FeedingDayCounter(
        elapsedMs = 75_000L,
        activeSein = Sein.GAUCHE,
        onClick = {}
    )
}

@Preview(name = "Cadran · tétée côté droit", showBackground = true)
@Composable
private fun FeedingDayCounterDroitePreview() = BabyMonitoTheme {
    FeedingDayCounter(
        elapsedMs = 42_000L,
        activeSein = Sein.DROITE,
        onClick = {}
    )
}

@Preview(name = "Cadran · tétée en pause", showBackground = true)
@Composable
private fun FeedingDayCounterPausedPreview() = BabyMonitoTheme {
    // Paused: static stroke + pause icon + pause message.
    FeedingDayCounter(
        elapsedMs = 75_000L,
        activeSein = Sein.GAUCHE,
        onClick = {},
        isPaused = true
    )
}

@Preview(name = "Cadran · time-per-breast (sein G + partiel sein D)", showBackground = true)
@Composable
private fun FeedingDayCounterWithPreviousPreview() = BabyMonitoTheme {
    // Time-per-breast preview: active sein G timer + 08:15 previous-sein-D chunk.
    FeedingDayCounter(
        elapsedMs = 75_000L,
        activeSein = Sein.GAUCHE,
        onClick = {},
        partialInactiveSeinMs = 8 * 60_000L + 15_000L
    )
}

@Preview(name = "Cadran · time-per-breast pausé (sein G + partiel sein D)", showBackground = true)
@Composable
private fun FeedingDayCounterPausedWithPreviousPreview() = BabyMonitoTheme {
    // Time-per-breast paused preview: static stroke + pause icon + previous-sein-D chunk.
    FeedingDayCounter(
        elapsedMs = 75_000L,
        activeSein = Sein.GAUCHE,
        onClick = {},
        isPaused = true,
        partialInactiveSeinMs = 8 * 60_000L + 15_000L
    )
}
