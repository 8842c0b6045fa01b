/*
 * Works out each sein's elapsed milliseconds by adding the live running time to the active side's
 * stored partial, then shows the active side as minutes and seconds. When any stored partial
 * exists, it adds a line for the other sein's partial and a line of per-sein and overall minutes.
 * Everything is read from FeedingChronoUiState on each recomposition, and the composable keeps no
 * state of its own.
 */
package com.zenravan.babymonito.feature.feeding.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.feeding.ui.FeedingChronoUiState
import com.zenravan.babymonito.ui.theme.chronoDisplayTextStyle

/**
 * Big MM:SS display for the *active* sein; once a partial exists, also shows the
 * other sein's partial minutes and the per-sein / overall totals.
 */
@Composable
fun ChronoDisplay(
    state: FeedingChronoUiState,
    modifier: Modifier = Modifier,
) {
    // Only the active sein receives liveActiveMs. Example: active GAUCHE, partialGauche 60000,
    // live 15000 and partialDroite 120000 give gMs 75000, dMs 120000 and totalMs 195000.
    val gMs = if (state.activeSein == Sein.GAUCHE) {
        state.partialGaucheMs + state.liveActiveMs
    } else {
        state.partialGaucheMs
    }
    val dMs = if (state.activeSein == Sein.DROITE) {
        state.partialDroiteMs + state.liveActiveMs
    } else {
        state.partialDroiteMs
    }
    val totalMs = gMs + dMs

    // Any activeSein other than GAUCHE shows dMs.
    val activeMs = if (state.activeSein == Sein.GAUCHE) gMs else dMs
    // Whole seconds by truncation: 75000 ms gives 75 s, shown as 1 and 15.
    val totalSeconds = (activeMs / 1000L).toInt()
    val mm = totalSeconds / 60
    val ss = totalSeconds % 60

    // Only stored partials count here, not live time, so during a first segment only the big timer
    // appears.
    val hasPartial = state.partialGaucheMs > 0 || state.partialDroiteMs > 0
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = stringResource(R.string.feeding_chrono_timer_mm_ss, mm, ss),
            style = chronoDisplayTextStyle,
            color = MaterialTheme.colorScheme.onSurface,
        )
        if (hasPartial) {
            val otherSein = if (state.activeSein == Sein.GAUCHE) Sein.DROITE else Sein.GAUCHE
            // Truncated to whole minutes, so 119999 ms shows as 1.
            val otherMin = (
                if (otherSein == Sein.GAUCHE) state.partialGaucheMs
                else state.partialDroiteMs
                ) / 60_000L
            val otherLabel = if (otherSein == Sein.GAUCHE) {
                stringResource(R.string.feeding_chrono_partial_gauche, otherMin.toInt())
            } else {
                stringResource(R.string.feeding_chrono_partial_droite, otherMin.toInt())
            }
            Text(
                text = otherLabel,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
        // Each figure is truncated on its own, so the parts may not add up to the total: 90000 and
        // 90000 give 1 and 1, while 180000 gives 3.
        if (hasPartial) {
            val gMin = (gMs / 60_000L).toInt()
            val dMin = (dMs / 60_000L).toInt()
            val tMin = (totalMs / 60_000L).toInt()
            Text(
                text = stringResource(R.string.feeding_chrono_total_format, gMin, dMin, tMin),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
