package com.zenravan.babymonito.feature.datatransfer.ui.components

/**
 * Filled state of each segment of the 4-segment passphrase strength meter.
 */
internal data class PassphraseStrength(
    val seg1: Boolean,
    val seg2: Boolean,
    val seg3: Boolean,
    val seg4: Boolean,
)
