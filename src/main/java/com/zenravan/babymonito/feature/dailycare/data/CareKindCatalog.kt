/*
 * Lists the built-in care kinds, each with a fixed id, a label resource, whether it starts active
 * and its position in the list.
 */
package com.zenravan.babymonito.feature.dailycare.data

import com.zenravan.babymonito.R

/**
 * Catalogue des protocoles de soin système livrés par l’application.
 */
object CareKindCatalog {

    /**
     * Ids skip 2 and jump to 100, so display order comes from sortOrder rather than from id.
     */
    val entries: List<CareKindCatalogEntry> = listOf(
        CareKindCatalogEntry(1L, R.string.protocol_vitamine_d, true, 10),
        CareKindCatalogEntry(3L, R.string.protocol_cordon, true, 30),
        CareKindCatalogEntry(4L, R.string.protocol_yeux, true, 40),
        CareKindCatalogEntry(5L, R.string.protocol_mouchage, true, 50),
        CareKindCatalogEntry(100L, R.string.protocol_bain, true, 60),
    )
}
