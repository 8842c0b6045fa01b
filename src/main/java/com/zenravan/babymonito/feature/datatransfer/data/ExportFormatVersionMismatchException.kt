package com.zenravan.babymonito.feature.datatransfer.data

// ---------------------------------------------------------------------------
// Manifest exportFormatVersion differs from the current one → reject
// ---------------------------------------------------------------------------
class ExportFormatVersionMismatchException(
    val exportVersion: Int,
    val currentVersion: Int,
) : Exception("exportFormatVersion mismatch export=$exportVersion current=$currentVersion")
