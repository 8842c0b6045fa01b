package com.zenravan.babymonito.feature.datatransfer.data

/**
 * Format- and validation-level constants for BAM archives.
 */
internal object BamConstants {
    /** Current export format version. */
    const val EXPORT_FORMAT_VERSION = 3

    /** Minimum compatible export format version. */
    const val MIN_COMPATIBLE_EXPORT_FORMAT_VERSION = 1

    /** Minimum compatible schema version. */
    const val MIN_COMPATIBLE_SCHEMA_VERSION = 3

    /** Upper limit on plaintext bytes. */
    const val MAX_PLAINTEXT_BYTES = 20 * 1024 * 1024
}
