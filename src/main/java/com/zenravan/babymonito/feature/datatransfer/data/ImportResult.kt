package com.zenravan.babymonito.feature.datatransfer.data

/**
 * Preview means nothing was written yet; Applied carries the mode and tallies actually used.
 */
sealed interface ImportResult {
    /** Preview of the import, not yet applied. */
    data class Preview(val preview: ImportPreview) : ImportResult

    /** Import applied. */
    data class Applied(
        val mode: ImportMode,
        val tallies: ImportTallies,
        /**
         * Whether rescheduling after the import succeeded.
         */
        val rescheduleSucceeded: Boolean,
    ) : ImportResult
}
