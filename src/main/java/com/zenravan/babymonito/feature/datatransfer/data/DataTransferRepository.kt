/*
 * Declares the suspend API for moving app data through streams: exportTo writes a dump under a
 * passphrase, and an import runs either as one importFrom call, optionally as a dry run, or as
 * previewHeader followed by applyImport.
 */
package com.zenravan.babymonito.feature.datatransfer.data

import java.io.InputStream
import java.io.OutputStream

// File-based import/export data path.
interface DataTransferRepository {
    suspend fun exportTo(
        out: OutputStream,
        passphrase: CharArray,
    )
    suspend fun importFrom(
        input: InputStream,
        displayName: String,
        passphrase: CharArray,
        mode: ImportMode,
        dryRun: Boolean = false,
    ): ImportResult
    suspend fun previewHeader(
        input: InputStream,
        displayName: String,
    ): BamManifest
    /**
     * previewToken is the token carried by an ImportPreview from an earlier preview session.
     */
    suspend fun applyImport(previewToken: String, mode: ImportMode): ImportResult.Applied
}
