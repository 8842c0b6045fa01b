package com.zenravan.babymonito.ui.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

import com.zenravan.babymonito.ui.theme.BabyTheme

/**
 * Soft event background colors. Each is its semantic theme role's color at 18% alpha.
 */
object BabyEventColors {
    /**
     * Daily care takes its color from the app's extra theme colors, not the Material scheme. All
     * three backgrounds share the 0.18 alpha.
     */
    @Composable fun dailyCareBg(): Color = BabyTheme.extraColors.careActiveBg.copy(alpha = 0.18f)
    @Composable fun medicationBg(): Color = MaterialTheme.colorScheme.secondary.copy(alpha = 0.18f)
    @Composable fun weightBg(): Color = MaterialTheme.colorScheme.outline.copy(alpha = 0.18f)
}
