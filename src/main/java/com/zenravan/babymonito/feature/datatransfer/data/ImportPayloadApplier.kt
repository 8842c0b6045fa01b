package com.zenravan.babymonito.feature.datatransfer.data

// ---------------------------------------------------------------------------
// Abstraction over the import write operations (MERGE and REPLACE).
// ---------------------------------------------------------------------------

interface ImportPayloadApplier {
    /**
     * Applies the dump in MERGE mode.
     */
    @Throws(ImportCorruptException::class, ImportDuplicatePrimaryKeyException::class)
    suspend fun applyMerge(dump: DataDump): ImportTallies

    /**
     * Applies the dump in REPLACE mode.
     */
    @Throws(ImportCorruptException::class, ImportDuplicatePrimaryKeyException::class)
    suspend fun applyReplace(dump: DataDump): ImportTallies
}
