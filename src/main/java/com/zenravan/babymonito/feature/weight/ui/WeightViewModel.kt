package com.zenravan.babymonito.feature.weight.ui

/**
 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000, a fixed day length.
 */
private const val DAY_MS = 86_400_000L
