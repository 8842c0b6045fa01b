package com.zenravan.babymonito.feature.datatransfer.data

import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity

// ---------------------------------------------------------------------------
// Catalogue filter for care kinds: built-in (non-custom) kinds with ids in
// 100..999 are left out of the export; their ids are returned as excluded.
// ---------------------------------------------------------------------------

internal fun filterCareKindsForExport(kinds: List<CareKindEntity>): CatalogueFilterResult<CareKindEntity> {
    val kept = mutableListOf<CareKindEntity>()
    val excluded = mutableListOf<Long>()
    for (k in kinds) {
        // Both bounds are inclusive, so ids 100 and 999 are dropped too. A custom kind is kept
        // whatever its id.
        if (k.id in 100L..999L && !k.isCustom) {
            excluded += k.id
        } else {
            kept += k
        }
    }
    return CatalogueFilterResult(kept = kept, excludedSourceIds = excluded)
}

// ---------------------------------------------------------------------------
// Daily care events whose careKindId is in the catalogue range 100..999 are
// left out of the export; their ids are returned as excluded.
// ---------------------------------------------------------------------------
internal fun filterDailyCareEventsForExport(events: List<DailyCareEntity>): CatalogueFilterResult<DailyCareEntity> {
    val kept = mutableListOf<DailyCareEntity>()
    val excluded = mutableListOf<Long>()
    for (e in events) {
        // There is no isCustom check here: an event is dropped whenever its careKindId falls in
        // 100..999, even for a custom kind.
        if (e.careKindId in 100L..999L) {
            // The event's own id is recorded, not its careKindId.
            excluded += e.id
        } else {
            kept += e
        }
    }
    return CatalogueFilterResult(kept = kept, excludedSourceIds = excluded)
}
