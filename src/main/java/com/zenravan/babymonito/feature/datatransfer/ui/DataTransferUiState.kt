/*
 * Immutable screen snapshot holding the export and import busy flags, an optional error value and
 * any pending import preview.
 */
package com.zenravan.babymonito.feature.datatransfer.ui

import com.zenravan.babymonito.feature.datatransfer.data.ImportPreview

data class DataTransferUiState(
    val isExporting: Boolean = false,
    val isImporting: Boolean = false,
    val errorMessage: Int? = null,
    val importPreview: ImportPreview? = null
)
