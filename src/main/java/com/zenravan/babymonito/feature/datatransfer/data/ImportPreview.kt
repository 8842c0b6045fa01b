package com.zenravan.babymonito.feature.datatransfer.data

// ---------------------------------------------------------------------------
// Preview of an import before it is applied
// ---------------------------------------------------------------------------

data class ImportPreview(
    val manifest: BamManifest,
    val counts: PreviewCounts,
    val babyName: String,
    val deviceLabel: String,
    /**
     * Token identifying this preview session.
     * Pass back to applyImport(previewToken, mode) to execute the import.
     */
    val previewToken: String,
)
