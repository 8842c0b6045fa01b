package com.zenravan.babymonito.ui.components

/**
 * Snapshot of "how long ago" relative to a measurement moment, split into display units.
 */
sealed interface ElapsedFormat {
    /** The "Now" case, with no minutes or hours to show. */
    data object Now : ElapsedFormat

    /** Elapsed time expressed in minutes. */
    data class Minutes(val minutes: Int) : ElapsedFormat

    /** Elapsed time expressed in hours plus minutes. */
    data class Hours(val hours: Int, val minutes: Int) : ElapsedFormat
}
