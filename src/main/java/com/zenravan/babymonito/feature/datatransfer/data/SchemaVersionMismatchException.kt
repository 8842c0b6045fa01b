package com.zenravan.babymonito.feature.datatransfer.data

/**
 * Thrown when the export's schema version does not match the current schema version.
 */
class SchemaVersionMismatchException(
    val exportSchema: Int,
    val currentSchema: Int,
) : Exception("schema mismatch export=$exportSchema current=$currentSchema")
