package com.zenravan.babymonito.feature.datatransfer.data

// ---------------------------------------------------------------------------
// Import session types
// ---------------------------------------------------------------------------

enum class ImportMode { REPLACE, MERGE }
