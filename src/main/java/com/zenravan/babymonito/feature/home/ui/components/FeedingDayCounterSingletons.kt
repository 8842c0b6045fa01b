/*
 * Holds fixed composable lambdas that each call FeedingDayCounter with literal arguments, one per
 * preview case. Each case passes an empty callback and 16 dp padding, so only the values, the Sein
 * side and the trailing arguments differ.
 */
package com.zenravan.babymonito.feature.home.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.zenravan.babymonito.feature.feeding.data.Sein

internal object FeedingDayCounterSingletons {
    /**
     * The two running cases pass four arguments and leave out the fifth and sixth arguments that
     * later cases supply.
     */
    val leftRunningPreview: @Composable () -> Unit = {
        FeedingDayCounter(222000L, Sein.GAUCHE, {}, Modifier.padding(16.dp))
    }

    val rightRunningPreview: @Composable () -> Unit = {
        FeedingDayCounter(8000L, Sein.DROITE, {}, Modifier.padding(16.dp))
    }

    /**
     * This is the only case with a zero first argument, paired with a trailing true.
     */
    val leftPausedAtZeroPreview: @Composable () -> Unit = {
        FeedingDayCounter(0L, Sein.GAUCHE, {}, Modifier.padding(16.dp), true)
    }

    /**
     * Adds a sixth argument, 222000L, which equals leftRunningPreview's first value.
     */
    val rightRunningWithPreviousPreview: @Composable () -> Unit = {
        FeedingDayCounter(8000L, Sein.DROITE, {}, Modifier.padding(16.dp), false, 222000L)
    }

    val rightPausedWithPreviousPreview: @Composable () -> Unit = {
        FeedingDayCounter(130000L, Sein.DROITE, {}, Modifier.padding(16.dp), true, 222000L)
    }
}
