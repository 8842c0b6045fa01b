package com.zenravan.babymonito.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import kotlinx.coroutines.delay

/**
 * One minute in milliseconds; the elapsed text never shows units below a minute, so the clock only
 * needs refreshing at this rate.
 */
private const val TICK_INTERVAL_MS = 60_000L

/**
 * Ligne informative de l'accueil, dont le texte dépend du mode :
 *   • mode SEINS : prochain sein à donner et temps écoulé depuis la dernière tétée
 *   • mode BIBERON : temps écoulé depuis le dernier biberon (pas de notion de sein)
 *   • null : la ligne disparaît.
 */
@Composable
fun NextFeedingHint(
    state: NextFeedingHintState?,
    modifier: Modifier = Modifier,
) {
    AnimatedVisibility(
        visible = state != null,
        enter = fadeIn(tween(durationMillis = 150)),
        exit = fadeOut(tween(durationMillis = 150)),
    ) {
        // The content lambda still composes during the fade-out after state has become null;
        // returning early here lets the code below treat state as non-null, and the exiting
        // content is then empty.
        if (state == null) return@AnimatedVisibility

        // Tick chaque minute, aligné sur l'heure de début de la dernière tétée.
        val tick = remember(state.lastFeedingStartMs) { mutableLongStateOf(System.currentTimeMillis()) }
        // Keyed on the start time, so recording a new feeding cancels this loop and restarts it
        // with a new phase.
        LaunchedEffect(state.lastFeedingStartMs) {
            val nowAtAttach = System.currentTimeMillis()
            // Aligns ticks with whole elapsed minutes: a feeding started at 10:00:20 and attached
            // at 10:05:50 gives 330,000 ms, phase 30,000, so the first tick waits 30,000 ms and
            // lands at 10:06:20, exactly when the minute count becomes 6. Kotlin's mod stays
            // non-negative even if the start is in the future: -20,000 mod 60,000 is 40,000, a
            // delay of 20,000 ms.
            val phase = (nowAtAttach - state.lastFeedingStartMs).mod(TICK_INTERVAL_MS)
            delay(TICK_INTERVAL_MS - phase)
            while (true) {
                tick.longValue = System.currentTimeMillis()
                delay(TICK_INTERVAL_MS)
            }
        }
        // Refreshes the clock as soon as the screen returns to the foreground, so the text catches
        // up at once instead of waiting for the next tick.
        LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
            tick.longValue = System.currentTimeMillis()
        }

        // Reading tick.longValue here subscribes this content to the ticks, so each update
        // recomposes the text. The difference can be negative; computeElapsedFormat clamps it.
        val elapsedMs = tick.longValue - state.lastFeedingStartMs
        val elapsedFormat = computeElapsedFormat(elapsedMs)
        val elapsedText = elapsedFormat.toText()

        val annotated = buildAnnotatedString {
            when (state) {
                is NextFeedingHintState.NextBreast -> {
                    // The text is built as the prefix, a space, the bold breast label, then the
                    // formatted suffix that carries the elapsed time.
                    append("${stringResource(R.string.home_next_feeding_hint_prefix)} ")
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(
                            stringResource(
                                if (state.sein == Sein.GAUCHE) R.string.feeding_chrono_sein_gauche
                                else R.string.feeding_chrono_sein_droite,
                            ),
                        )
                    }
                    append(
                        stringResource(
                            R.string.home_next_feeding_hint_last_suffix_format,
                            elapsedText,
                        ),
                    )
                }
                is NextFeedingHintState.LastBottle -> {
                    // In bottle mode the bold part is the prefix itself, with no breast label.
                    withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                        append(stringResource(R.string.home_last_bottle_hint_prefix))
                    }
                    append(
                        stringResource(
                            R.string.home_last_bottle_hint_suffix_format,
                            elapsedText,
                        ),
                    )
                }
            }
        }

        // Screen readers get one complete sentence from a dedicated resource rather than the
        // styled fragments. The when has no else branch, so each subtype of the state type must be
        // handled here.
        val contentDescription = when (state) {
            is NextFeedingHintState.NextBreast -> stringResource(
                R.string.home_next_feeding_hint_with_last,
                stringResource(
                    if (state.sein == Sein.GAUCHE) R.string.feeding_chrono_sein_gauche
                    else R.string.feeding_chrono_sein_droite,
                ),
                elapsedText,
            )
            is NextFeedingHintState.LastBottle -> stringResource(
                R.string.home_last_bottle_hint_cd,
                elapsedText,
            )
        }

        Box(
            modifier = modifier
                .fillMaxWidth()
                .clearAndSetSemantics {
                    // clearAndSetSemantics drops the child Text's own semantics, so only this
                    // description is announced.
                    this.contentDescription = contentDescription
                }
                .background(
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.16f),
                    shape = RoundedCornerShape(16.dp),
                )
                .padding(horizontal = 16.dp, vertical = 10.dp),
            contentAlignment = androidx.compose.ui.Alignment.TopStart,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
            ) {
                // Small filled circle shown as a bullet before the text.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(
                            color = MaterialTheme.colorScheme.primary,
                            shape = CircleShape,
                        ),
                )
                Text(
                    text = annotated,
                    style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
                    color = MaterialTheme.colorScheme.primary,
                )
            }
        }
    }
}

/**
 * Floors the duration to whole minutes after clamping negatives to zero. Examples: 59,999 ms gives
 * Now; 25 minutes gives Minutes(25); 135 minutes gives Hours(2, 15); 119,999 ms gives Minutes(1).
 */
fun computeElapsedFormat(elapsedMs: Long): ElapsedFormat {
    val totalMinutes = elapsedMs.coerceAtLeast(0) / 60_000L
    return when {
        totalMinutes < 1L -> ElapsedFormat.Now
        totalMinutes < 60L -> ElapsedFormat.Minutes(totalMinutes.toInt())
        else -> {
            val h = (totalMinutes / 60L).toInt()
            val m = (totalMinutes % 60L).toInt()
            ElapsedFormat.Hours(h, m)
        }
    }
}

@Composable
private fun ElapsedFormat.toText(): String = when (this) {
    // All three formats reuse the feeding-hint resources, including in bottle mode.
    ElapsedFormat.Now -> stringResource(R.string.home_next_feeding_hint_elapsed_now)
    is ElapsedFormat.Minutes -> stringResource(R.string.home_next_feeding_hint_elapsed_minutes_format, minutes)
    is ElapsedFormat.Hours -> stringResource(R.string.home_next_feeding_hint_elapsed_hours_format, hours, minutes)
}

/**
 * 2 h 15 min ago, which goes to the Hours branch.
 */
@Preview
@Composable
private fun NextFeedingHintBreastHoursPreview() {
    BabyMonitoTheme {
        NextFeedingHint(
            state = NextFeedingHintState.NextBreast(
                sein = Sein.GAUCHE,
                lastFeedingStartMs = System.currentTimeMillis() - (2 * 60 + 15) * 60_000L,
            ),
        )
    }
}

/**
 * 25 minutes ago, which goes to the Minutes branch.
 */
@Preview
@Composable
private fun NextFeedingHintBreastMinutesPreview() {
    BabyMonitoTheme {
        NextFeedingHint(
            state = NextFeedingHintState.NextBreast(
                sein = Sein.GAUCHE,
                lastFeedingStartMs = System.currentTimeMillis() - 25 * 60_000L,
            ),
        )
    }
}

/**
 * Start equals now, which gives Now.
 */
@Preview
@Composable
private fun NextFeedingHintBreastNowPreview() {
    BabyMonitoTheme {
        NextFeedingHint(
            state = NextFeedingHintState.NextBreast(
                sein = Sein.GAUCHE,
                lastFeedingStartMs = System.currentTimeMillis(),
            ),
        )
    }
}

/**
 * Bottle mode 3 h 05 min ago, shown as Hours(3, 5).
 */
@Preview
@Composable
private fun NextFeedingHintBottleHoursPreview() {
    BabyMonitoTheme {
        NextFeedingHint(
            state = NextFeedingHintState.LastBottle(
                lastFeedingStartMs = System.currentTimeMillis() - (3 * 60 + 5) * 60_000L,
            ),
        )
    }
}

/**
 * Bottle mode 40 minutes ago, shown as Minutes(40).
 */
@Preview
@Composable
private fun NextFeedingHintBottleMinutesPreview() {
    BabyMonitoTheme {
        NextFeedingHint(
            state = NextFeedingHintState.LastBottle(
                lastFeedingStartMs = System.currentTimeMillis() - 40 * 60_000L,
            ),
        )
    }
}

/**
 * A null state is not visible, so this preview renders nothing.
 */
@Preview
@Composable
private fun NextFeedingHintHiddenPreview() {
    BabyMonitoTheme {
        NextFeedingHint(state = null)
    }
}
