/*
 * Exposes the custom extra palette as a composable read of LocalBabyExtraColors.current.
 */
package com.zenravan.babymonito.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable

object BabyTheme {
    val extraColors: BabyExtraColors
        @Composable
        @ReadOnlyComposable
        get() = LocalBabyExtraColors.current
}
