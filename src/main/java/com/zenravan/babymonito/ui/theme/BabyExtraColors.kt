package com.zenravan.babymonito.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Custom palette tokens that do not match Material 3 slots, read by composables
 * through `BabyTheme.extraColors`.
 */
data class BabyExtraColors(
    val careActiveBg: Color,
    val onCareActive: Color,
    val warningAccent: Color
)
