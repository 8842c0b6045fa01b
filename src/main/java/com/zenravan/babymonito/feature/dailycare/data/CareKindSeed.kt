package com.zenravan.babymonito.feature.dailycare.data

import com.zenravan.babymonito.feature.datatransfer.data.dto.DailyCareKindWire

/**
 * Id fissi dei [CareKindEntity] built-in e conversione da [DailyCareKind]
 * via [seedIdFor].
 */
object CareKindSeed {
    /**
     * These ids are fixed, and daily_care.careKindId points at them. Changing one would repoint
     * existing events to another kind.
     */
    const val VITAMIN_D_ID: Long = 1L
    const val VITAMIN_K_ID: Long = 2L
    const val CORD_ID: Long = 3L
    const val EYES_ID: Long = 4L
    const val NOSE_ID: Long = 5L

    /** Sentinella per il labelResId dei seed. */
    internal const val SEED_LABEL_RES_ID_SENTINEL: Int = -1

    /** Set di tutte le kindId built-in seedate. */
    val ALL_SEED_IDS: Set<Long> =
        setOf(
            VITAMIN_D_ID,
            VITAMIN_K_ID,
            CORD_ID,
            EYES_ID,
            NOSE_ID,
        )

    /** Mappa kindId → resource id della label, derivata da [CareKindCatalog]. */
    private val labelResMap: Map<Long, Int?> =
        CareKindCatalog.entries.associate { it.id to it.labelResId }

    /**
     * The when is exhaustive, so a new DailyCareKind value fails to compile until it is given an
     * id here.
     */
    fun seedIdFor(kind: DailyCareKind): Long =
        when (kind) {
            DailyCareKind.VITAMIN_D -> VITAMIN_D_ID
            DailyCareKind.VITAMIN_K -> VITAMIN_K_ID
            DailyCareKind.CORD -> CORD_ID
            DailyCareKind.EYES -> EYES_ID
            DailyCareKind.NOSE -> NOSE_ID
        }

    /** Variante per il layer wire. */
    internal fun seedIdForWire(wire: DailyCareKindWire): Long =
        when (wire) {
            DailyCareKindWire.VITAMIN_D -> VITAMIN_D_ID
            DailyCareKindWire.VITAMIN_K -> VITAMIN_K_ID
            DailyCareKindWire.CORD -> CORD_ID
            DailyCareKindWire.EYES -> EYES_ID
            DailyCareKindWire.NOSE -> NOSE_ID
        }

    /**
     * Returns null for ids not in the catalog, such as custom kinds, and for catalog entries
     * without a label resource.
     */
    fun labelResFor(seedId: Long): Int? = labelResMap[seedId]
}
