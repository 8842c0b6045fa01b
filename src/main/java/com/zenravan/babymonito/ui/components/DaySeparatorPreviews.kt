/*
 * Previews DaySeparator for two fixed dates, May and April, each fed a hand-built DaySection
 * instead of real data.
 */
package com.zenravan.babymonito.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.zenravan.babymonito.feature.home.ui.DayRecap
import com.zenravan.babymonito.feature.home.ui.DaySection
import java.time.LocalDate

// ============================================================
// PREVIEWS — Jours séparateurs (Mai et Avril uniquement)
// ============================================================

@Preview(showBackground = true)
@Composable
fun DaySeparatorPreviewMay() {
    // Arguments are positional: date, a DayRecap of three counts, then two flags; April differs
    // only in date, counts and first flag.
    DaySeparator(
        section = DaySection(LocalDate.of(2026, 5, 10), DayRecap(7, 3, 1), true, false)
    )
}

@Preview(showBackground = true)
@Composable
fun DaySeparatorPreviewApril() {
    DaySeparator(
        section = DaySection(LocalDate.of(2026, 4, 25), DayRecap(8, 4, 2), false, false)
    )
}
