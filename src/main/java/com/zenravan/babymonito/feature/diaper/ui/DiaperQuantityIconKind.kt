/*
 * Picks which small glyph the diaper quantity row repeats: urine or stool.
 */
package com.zenravan.babymonito.feature.diaper.ui

enum class DiaperQuantityIconKind {
    URINE,
    STOOL,
}
