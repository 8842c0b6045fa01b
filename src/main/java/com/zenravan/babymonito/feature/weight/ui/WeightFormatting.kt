package com.zenravan.babymonito.feature.weight.ui

import java.util.Locale

/**
 * Formats a stored weight (integer grams) with the unit suffix:
 *
 * - [grams] < 1000 → integer + " g" (e.g. "740 g").
 * - 1000 ≤ [grams] < 5000 → 2-decimal + " kg" (e.g. "3.25 kg").
 * - otherwise (≥ 5000) → 1-decimal + " kg" (e.g. "5.0 kg").
 *
 * The decimal separator follows [locale].
 */
fun formatWeight(grams: Int, locale: Locale): String = when {
    grams < 1_000 -> String.format(locale, "%d g", grams)
    // This rounds rather than truncates: 4999 g gives 4.999, shown as "5.00 kg", while 5000 g
    // shows "5.0 kg".
    grams < 5_000 -> String.format(locale, "%.2f kg", grams / 1_000f)
    else -> String.format(locale, "%.1f kg", grams / 1_000.0)
}
