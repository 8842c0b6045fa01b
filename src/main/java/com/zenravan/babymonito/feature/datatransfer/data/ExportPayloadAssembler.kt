/*
 * Builds the in-memory DataDump for an export in two stages. First, assemble reads the tables
 * inside one Room transaction, passes care kinds and daily care events through the two catalogue
 * filters below, and maps the remaining rows to export DTOs. The lists leave the transaction in a
 * private ExportLists holder. Then preferences, the first active baby's name, the device label and
 * a clock-based timestamp are read outside the transaction and combined with those lists into the
 * DataDump. Skipped rows are only logged and never reach the caller.
 */
package com.zenravan.babymonito.feature.datatransfer.data

import android.os.Build
import android.util.Log
import androidx.room.withTransaction
import com.zenravan.babymonito.core.AppDatabase
import com.zenravan.babymonito.core.UserPreferencesRepository
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.CareKindSeed
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.datatransfer.data.dto.BabyExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.CareKindExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.DailyCareExportDtoV2
import com.zenravan.babymonito.feature.datatransfer.data.dto.DiaperExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.FeedingExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.MedicationNoteExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.WeightExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.toExportDto
import java.time.Clock
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first

/**
 * Reads every exportable table inside one database transaction, maps the rows to their
 * export DTOs and assembles the [DataDump] envelope together with the user preferences,
 * the first active baby's name, the device label and the export timestamp.
 *
 * Pure assembly: this class does NOT write to disk, encrypt, or zip.
 */
class ExportPayloadAssembler(
    private val database: AppDatabase,
    private val userPreferencesRepository: UserPreferencesRepository,
    private val babyRepository: BabyRepository,
    private val clock: Clock,
    private val deviceLabelProvider: () -> String = { Build.MODEL.orEmpty() },
) {
    suspend fun assemble(): DataDump {
        // All table reads share one transaction, so the lists form a single consistent snapshot;
        // only the lambda's ExportLists value leaves it.
        return database.withTransaction {
            // Care kind 2 and the events that reference it are left out of the export.
            val rawDailyCareEvents = database.dailyCareDao().getAllSnapshot()
                .filter { it.careKindId != CareKindSeed.VITAMIN_K_ID }
            val rawCareKinds = database.careKindDao().getAllSnapshot()
                .filter { it.id != CareKindSeed.VITAMIN_K_ID }

            // Custom ids are taken from the kinds before the catalogue filter, so an event whose
            // custom kind lies in 100..999 is still kept; an event pointing at an id missing from
            // this set counts as non-custom.
            val customKindIds = rawCareKinds.filter { it.isCustom }.map { it.id }.toSet()
            // Example: events on built-in kind 150 are skipped, while events on kind 1500 or on a
            // custom kind 150 are kept.
            val dailyCares = filterDailyCareEventsForExport(rawDailyCareEvents, customKindIds)
            val careKinds = filterCareKindsForExport(rawCareKinds)

            // Skipped rows only produce a warning that lists their ids; the export continues
            // without them.
            if (dailyCares.skippedIds.isNotEmpty() || careKinds.skippedIds.isNotEmpty()) {
                Log.w(
                    "ExportPayload",
                    "Skipped ${dailyCares.skippedIds.size} daily_care_events " +
                        "(catalogue ext) and ${careKinds.skippedIds.size} care_kind rows " +
                        "from .bhl v2 export (wire reserved V1.1). " +
                        "Event ids: ${dailyCares.skippedIds} — careKind ids: ${careKinds.skippedIds}.",
                )
            }

            // The remaining tables are exported whole, with no filtering, through their
            // toExportDto mappings.
            val babies = database.babyDao().getAllSnapshot()
                .map { baby -> baby.toExportDto() }
            val feedings = database.feedingDao().getAllSnapshot()
                .map { feeding -> feeding.toExportDto() }
            val diapers = database.diaperDao().getAllSnapshot()
                .map { diaper -> diaper.toExportDto() }
            val weights = database.weightDao().getAllSnapshot()
                .map { weight -> weight.toExportDto() }
            val medicationNotes = database.medicationNoteDao().getAllSnapshot()
                .map { note -> note.toExportDto() }

            // Returning the lists as a value lets the second stage run after the transaction has
            // ended.
            ExportLists(
                babies = babies,
                feedings = feedings,
                diapers = diapers,
                weights = weights,
                medicationNotes = medicationNotes,
                dailyCares = dailyCares.kept.map { event -> event.toExportDto() },
                careKinds = careKinds.kept.map { kind -> kind.toExportDto() },
            )
        }.let { lists ->
            val preferences = userPreferencesRepository.exportAllPreferences()
            // first() takes the current list from the active-babies flow; an empty list gives a
            // null baby and therefore an empty babyName.
            val firstBaby = babyRepository.getActiveBabies().first().firstOrNull()
            val babyName = firstBaby?.name.orEmpty()
            // The label defaults to Build.MODEL, with null turned into an empty string, and can be
            // replaced through the constructor.
            val sourceDevice = deviceLabelProvider()
            // The time comes from the injected Clock and is formatted with its zone offset, so
            // tests can fix the timestamp.
            val exportedTimestamp = OffsetDateTime.now(clock).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)

            // Both version fields come from the current code's constants, not from the data that
            // was read.
            DataDump(
                schemaVersion = AppDatabase.CURRENT_VERSION,
                exportFormatVersion = BamConstants.EXPORT_FORMAT_VERSION,
                exportedAt = exportedTimestamp,
                babyName = babyName,
                deviceLabel = sourceDevice,
                babies = lists.babies,
                feedings = lists.feedings,
                diapers = lists.diapers,
                weights = lists.weights,
                medicationNotes = lists.medicationNotes,
                careKinds = lists.careKinds,
                dailyCares = lists.dailyCares,
                preferences = preferences,
            )
        }
    }

    // Carries the seven mapped lists out of the transaction lambda as one value.
    private data class ExportLists(
        val babies: List<BabyExportDto>,
        val feedings: List<FeedingExportDto>,
        val diapers: List<DiaperExportDto>,
        val weights: List<WeightExportDto>,
        val medicationNotes: List<MedicationNoteExportDto>,
        val dailyCares: List<DailyCareExportDtoV2>,
        val careKinds: List<CareKindExportDto>,
    )
}

// ---------------------------------------------------------------------------
// Catalogue filter for care kinds: built-in (non-custom) kinds with ids in
// 100..999 are left out of the export; their ids are returned as excluded.
// ---------------------------------------------------------------------------

internal fun filterCareKindsForExport(kinds: List<CareKindEntity>): CatalogueFilterResult<CareKindEntity> {
    // Kept and excluded lists preserve the input order; an empty input yields two empty lists.
    val kept = mutableListOf<CareKindEntity>()
    val excluded = mutableListOf<Long>()
    for (k in kinds) {
        // The range is inclusive: built-in ids 100 and 999 are excluded, ids 99 and 1000 are kept,
        // and a custom kind is kept at any id.
        if (k.id in 100L..999L && !k.isCustom) {
            excluded += k.id
        } else {
            kept += k
        }
    }
    return CatalogueFilterResult(kept = kept, skippedIds = excluded)
}

// ---------------------------------------------------------------------------
// Daily care events whose careKindId is in the catalogue range 100..999 and
// not a custom kind are left out of the export; their ids are returned as
// excluded.
// ---------------------------------------------------------------------------
internal fun filterDailyCareEventsForExport(
    events: List<DailyCareEntity>,
    customKindIds: Set<Long>,
): CatalogueFilterResult<DailyCareEntity> {
    // Unlike the kind filter, custom status comes from the passed id set, because an event holds
    // only its careKindId.
    val kept = mutableListOf<DailyCareEntity>()
    val excluded = mutableListOf<Long>()
    for (e in events) {
        // As for the kinds above, an event of a custom kind is kept whatever its kind's id.
        if (e.careKindId in 100L..999L && e.careKindId !in customKindIds) {
            // The event's own id is recorded, not its careKindId, so the log lists event ids.
            excluded += e.id
        } else {
            kept += e
        }
    }
    return CatalogueFilterResult(kept = kept, skippedIds = excluded)
}
