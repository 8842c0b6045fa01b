/*
 * Applies a parsed DataDump to the local Room database in one of two modes and reports per-entity
 * counts. Both modes first run two read-only scans of the payload: one for repeated ids within
 * each list, one for non-positive ids and for events pointing at babies or care kinds absent from
 * the payload. Bad input therefore raises before the database is touched. REPLACE empties every
 * table and reinserts the dump with its ids. MERGE keeps existing rows, matches incoming rows on
 * natural keys and inserts only unmatched ones under fresh ids, remapping references through maps
 * built earlier in the same transaction.
 */
package com.zenravan.babymonito.feature.datatransfer.data

import android.util.Log
import androidx.room.withTransaction
import com.zenravan.babymonito.core.AppDatabase
import com.zenravan.babymonito.core.UserPreferencesRepository
import com.zenravan.babymonito.feature.baby.data.BabyDao
import com.zenravan.babymonito.feature.dailycare.data.CareKindDao
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.CareKindSeed
import com.zenravan.babymonito.feature.dailycare.data.DailyCareDao
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.datatransfer.data.dto.toDomain
import com.zenravan.babymonito.feature.datatransfer.data.dto.toEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperDao
import com.zenravan.babymonito.feature.feeding.data.FeedingDao
import com.zenravan.babymonito.feature.medication.data.MedicationNoteDao
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.weight.data.WeightDao

/**
 * Production [ImportPayloadApplier]. All writes wrapped in a single Room
 * transaction → REPLACE rolls back the wipe if inserts fail;
 * MERGE rolls back partial imports on conflict.
 *
 * DAOs are injected directly; the transaction runs on the [database]
 * instance itself (`database.withTransaction {}`).
 *
 * [ImportCorruptException] (invalid ids, orphan references) and
 * [ImportDuplicatePrimaryKeyException] (duplicate PKs in the payload) are
 * distinct so callers can tell them apart.
 */
class ImportPayloadApplierImpl(
    private val database: AppDatabase,
    private val babyDao: BabyDao,
    private val feedingDao: FeedingDao,
    private val diaperDao: DiaperDao,
    private val weightDao: WeightDao,
    private val medicationNoteDao: MedicationNoteDao,
    private val dailyCareDao: DailyCareDao,
    private val careKindDao: CareKindDao,
    private val userPreferencesRepository: UserPreferencesRepository,
) : ImportPayloadApplier {

    /**
     * Every present row is tallied as imported and none as skipped, since the tables are emptied
     * first. Both scans run before any write, so if either throws, the database and preferences
     * stay as they were.
     */
    @Throws(ImportCorruptException::class, ImportDuplicatePrimaryKeyException::class)
    override suspend fun applyReplace(dump: DataDump): ImportTallies {
        // Pre-scan before any write so REPLACE never wipes data when the
        // payload is malformed.
        preScanPrimaryKeysUniqueness(dump)
        // Integrity is checked against the unfiltered lists. A dailyCare on VITAMIN_K_ID therefore
        // passes only if the dump also lists that care kind, even though both are discarded just
        // below.
        preScanIntegrity(dump)

        // Drop vit K rows (careKindId = 2) still present in the dump.
        val careKindsForInsert = dump.careKinds.filter { it.id != CareKindSeed.VITAMIN_K_ID }
        val dailyCaresForInsert = dump.dailyCares.filter { it.careKindId != CareKindSeed.VITAMIN_K_ID }
        val droppedCareKinds = dump.careKinds.size - careKindsForInsert.size
        // Counts come from size differences. For example, 6 dailyCares of which 2 use VITAMIN_K_ID
        // leave 4 to insert and droppedDailyCares = 2, which is why the tally later reports 4, not
        // 6.
        val droppedDailyCares = dump.dailyCares.size - dailyCaresForInsert.size
        if (droppedCareKinds > 0 || droppedDailyCares > 0) {
            Log.w(TAG, "applyReplace: dropped $droppedDailyCares vit K events + $droppedCareKinds vit K careKinds")
        }

        database.withTransaction {
            // FK-safe delete order: children first, then parents.
            medicationNoteDao.deleteAll()
            dailyCareDao.deleteAll()
            careKindDao.deleteAll()
            weightDao.deleteAll()
            diaperDao.deleteAll()
            feedingDao.deleteAll()
            babyDao.deleteAll()

            // Insert parents first, then children.
            babyDao.insertAllPreservingIds(dump.babies.map { it.toEntity() })
            // Feedings, diapers and weights keep their dump babyId unchanged, which resolves
            // because babies were just inserted with their original ids.
            feedingDao.insertAllPreservingIds(dump.feedings.map { it.toEntity() })
            diaperDao.insertAllPreservingIds(dump.diapers.map { it.toEntity() })
            weightDao.insertAllPreservingIds(dump.weights.map { it.toEntity() })
            // Care kinds are inserted one by one with their dump id, before the dailyCares that
            // reference them. Each remaining dailyCare points at a kept id: the integrity scan
            // tied it to a listed kind, and both lists drop the same id.
            for (ck in careKindsForInsert) {
                careKindDao.insertWithIdOrReplace(ck.toEntity())
            }
            dailyCareDao.insertAllPreservingIds(dailyCaresForInsert.map { it.toEntity() })
            medicationNoteDao.insertAllPreservingIds(dump.medicationNotes.map { it.toEntity() })
        }

        // Preferences are written only after withTransaction has returned, so they are outside the
        // database transaction. The returned value goes straight into preferencesUpdated.
        val restored = userPreferencesRepository.importRestorablePreferences(dump.preferences)

        // ImportTallies has no care-kind counters. Dropped dailyCares appear here as neither
        // imported nor skipped, whereas MERGE counts them as skipped.
        return ImportTallies(
            babiesImported = dump.babies.size,
            babiesSkipped = 0,
            feedingsImported = dump.feedings.size,
            feedingsSkipped = 0,
            diapersImported = dump.diapers.size,
            diapersSkipped = 0,
            weightsImported = dump.weights.size,
            weightsSkipped = 0,
            medicationNotesImported = dump.medicationNotes.size,
            medicationNotesSkipped = 0,
            dailyCaresImported = dailyCaresForInsert.size,
            dailyCaresSkipped = 0,
            preferencesUpdated = restored,
        )
    }

    /**
     * Never deletes. Each baby, feeding, diaper, weight, dailyCare and medication note in the dump
     * ends up either imported or skipped, unless the whole merge throws; care kinds are not
     * tallied.
     */
    @Throws(ImportCorruptException::class, ImportDuplicatePrimaryKeyException::class)
    override suspend fun applyMerge(dump: DataDump): ImportTallies {
        preScanPrimaryKeysUniqueness(dump)
        preScanIntegrity(dump)

        // These counters live outside the transaction block and are mutated from inside it. If the
        // block throws, the exception propagates and they are never returned.
        var babiesImported = 0
        var babiesSkipped = 0
        var feedingsImported = 0
        var feedingsSkipped = 0
        var diapersImported = 0
        var diapersSkipped = 0
        var weightsImported = 0
        var weightsSkipped = 0
        var dailyCaresImported = 0
        var dailyCaresSkipped = 0
        var medicationNotesImported = 0
        var medicationNotesSkipped = 0

        database.withTransaction {
            // 1) Baby: natural key (normalized name, birthdateMs).
            val babyIdMap = HashMap<Long, Long>(dump.babies.size)
            // Every dump baby gets an entry in babyIdMap, holding either the matched local id or
            // the newly inserted id. All later steps translate babyId through this map.
            for (b in dump.babies) {
                // For example, " Baby A " becomes "baby a" for the lookup, while birthdateMs must
                // match exactly.
                val normalizedName = b.name.trim().lowercase()
                val existing = babyDao.findByNaturalKey(normalizedName, b.birthdateMs)
                if (existing != null) {
                    babyIdMap[b.id] = existing.id
                    babiesSkipped++
                } else {
                    // The id is reset to 0 so the row is stored as a new one. The id returned by
                    // insert becomes this baby's local id.
                    val insertedId = babyDao.insert(b.toEntity().copy(id = 0L))
                    babyIdMap[b.id] = insertedId
                    babiesImported++
                }
            }

            // 2) Feeding: natural key (babyId, timestampDebut).
            for (f in dump.feedings) {
                // The pre-scan already ties every event babyId to a dump baby, and the loop above
                // maps all of them. If this throw is reached, it aborts the entire merge
                // transaction.
                val remappedBabyId = babyIdMap[f.babyId]
                    ?: throw ImportCorruptException(
                        "merge: feeding ${f.id} references unknown babyId ${f.babyId}",
                    )
                // Only babyId and the exact timestampDebut are compared, so a feeding at the same
                // start time with different details counts as skipped.
                val exists = feedingDao.existsByNaturalKey(remappedBabyId, f.timestampDebut)
                if (exists) feedingsSkipped++
                else {
                    feedingDao.insert(f.toEntity().copy(id = 0L, babyId = remappedBabyId))
                    feedingsImported++
                }
            }

            // 3) Diaper: natural key (babyId, occurredAtMs, type).
            for (d in dump.diapers) {
                val remappedBabyId = babyIdMap[d.babyId]
                    ?: throw ImportCorruptException(
                        "merge: diaper ${d.id} references unknown babyId ${d.babyId}",
                    )
                val diaperType = d.type.toDomain()
                val exists = diaperDao.existsByNaturalKey(remappedBabyId, d.occurredAtMs, diaperType)
                if (exists) diapersSkipped++
                else {
                    // Only id and babyId are overridden; all other fields come unchanged from
                    // toEntity.
                    diaperDao.insert(d.toEntity().copy(id = 0L, babyId = remappedBabyId))
                    diapersImported++
                }
            }

            // 4) Weight: natural key (babyId, measuredAtMs).
            for (w in dump.weights) {
                val remappedBabyId = babyIdMap[w.babyId]
                    ?: throw ImportCorruptException(
                        "merge: weight ${w.id} references unknown babyId ${w.babyId}",
                    )
                val exists = weightDao.existsByNaturalKey(remappedBabyId, w.measuredAtMs)
                if (exists) weightsSkipped++
                else {
                    weightDao.insert(w.toEntity().copy(id = 0L, babyId = remappedBabyId))
                    weightsImported++
                }
            }

            // 5) CareKind: first filter vit K (id 2) out, then build the id
            //    remap map. Seeds keep their original id.
            //    Customs: if no local match on customLabel → insert with DB-
            //    allocated id, record the remap `dumpCareKindId → dbAllocatedId`.
            val careKindsForMerge = dump.careKinds.filter { it.id != CareKindSeed.VITAMIN_K_ID }
            val careKindsDropped = dump.careKinds.size - careKindsForMerge.size
            if (careKindsDropped > 0) {
                Log.w(TAG, "applyMerge: dropped $careKindsDropped vit K careKinds (Story 10.3)")
            }
            // Every seed id maps to itself, so dailyCares on seed kinds need no lookup. The map is
            // sized for the seeds plus the dump kinds.
            val careKindIdMap = HashMap<Long, Long>(careKindsForMerge.size + CareKindSeed.ALL_SEED_IDS.size)
            for (seedId in CareKindSeed.ALL_SEED_IDS) {
                careKindIdMap[seedId] = seedId
            }
            val localCustoms = careKindDao.getCustomSnapshot()
            // Label matching is exact and case-sensitive. Local customs with a null label are left
            // out, and if two share a label, toMap keeps the last one.
            val customByLabel = localCustoms.mapNotNull { c -> c.customLabel?.let { it to c } }.toMap()
            // Only custom kinds get remapped. A non-custom dump kind whose id is not in
            // ALL_SEED_IDS gets no entry.
            for (ck in careKindsForMerge.filter { it.isCustom }) {
                // A custom kind without a label gets no entry, so any dailyCare referencing it
                // makes step 6 throw ImportCorruptException.
                val sourceLabel = ck.customLabel ?: continue
                val localMatch = customByLabel[sourceLabel]
                val localId = if (localMatch == null) {
                    // Example: dump custom id 7 labelled "Bath" with no local match is inserted,
                    // say as 12, and careKindIdMap gains 7 → 12. When a local match exists, its
                    // own isActive, sortOrder and notifyEnabled are kept and the dump's values are
                    // ignored.
                    careKindDao.insert(
                        CareKindEntity(
                            id = 0L,
                            labelResId = null,
                            customLabel = sourceLabel,
                            isCustom = true,
                            isActive = ck.isActive,
                            sortOrder = ck.sortOrder,
                            notifyEnabled = ck.notifyEnabled,
                        ),
                    )
                } else {
                    localMatch.id
                }
                careKindIdMap[ck.id] = localId
            }

            // 6) DailyCare: first drop vit K events, then natural key
            //    (babyId, occurredAtMs, careKindId).
            var dailyCaresDropped = 0
            // Each row is either dropped (counted as skipped), skipped as already present,
            // inserted, or causes a throw. For example, 5 rows with 1 on VITAMIN_K_ID and 1
            // already stored give imported 3 and skipped 2.
            for (dc in dump.dailyCares) {
                if (dc.careKindId == CareKindSeed.VITAMIN_K_ID) {
                    dailyCaresSkipped++ // dropped rows are also counted as skipped
                    dailyCaresDropped++
                    continue
                }
                val remappedBabyId = babyIdMap[dc.babyId]
                    ?: throw ImportCorruptException(
                        "merge: dailyCare ${dc.id} references unknown babyId ${dc.babyId}",
                    )
                // Unlike the babyId check, this throw can fire after a passing pre-scan. The
                // pre-scan accepts any listed kind, while careKindIdMap covers only seeds and
                // labelled customs.
                val remappedCareKindId = careKindIdMap[dc.careKindId]
                    ?: throw ImportCorruptException(
                        "merge: dailyCare ${dc.id} references unknown careKindId ${dc.careKindId}",
                    )
                // Both ids are local, so rows imported by an earlier merge match even though their
                // dump ids differed.
                val exists = dailyCareDao.existsByNaturalKey(remappedBabyId, dc.occurredAtMs, remappedCareKindId)
                if (exists) dailyCaresSkipped++
                else {
                    dailyCareDao.insert(
                        DailyCareEntity(
                            id = 0L,
                            babyId = remappedBabyId,
                            occurredAtMs = dc.occurredAtMs,
                            careKindId = remappedCareKindId,
                        ),
                    )
                    dailyCaresImported++
                }
            }
            if (dailyCaresDropped > 0) {
                Log.w(TAG, "applyMerge: skipped $dailyCaresDropped vit K events (Story 10.3)")
            }

            // 7) MedicationNote: natural key (babyId, takenAtMs) +
            //    case-insensitive trimmed comparison on the labels that share
            //    the timestamp.
            for (mn in dump.medicationNotes) {
                val remappedBabyId = babyIdMap[mn.babyId]
                    ?: throw ImportCorruptException(
                        "merge: medicationNote ${mn.id} references unknown babyId ${mn.babyId}",
                    )
                // Both sides are trimmed and lowercased, so "Drops " matches "drops"; notes are
                // not compared.
                val sourceLabel = mn.label.trim().lowercase()
                // Fetches every label stored for this baby at exactly takenAtMs; the comparison
                // happens in memory.
                val candidates = medicationNoteDao.findLabelsAt(remappedBabyId, mn.takenAtMs)
                val exists = candidates.any { it.trim().lowercase() == sourceLabel }
                if (exists) medicationNotesSkipped++
                else {
                    // The original untrimmed label is stored, not the normalized one used for
                    // matching.
                    medicationNoteDao.insert(
                        MedicationNoteEntity(
                            id = 0L,
                            babyId = remappedBabyId,
                            label = mn.label,
                            takenAtMs = mn.takenAtMs,
                            notes = mn.notes,
                        ),
                    )
                    medicationNotesImported++
                }
            }
        }

        // As in REPLACE, this runs only after the merge transaction has returned.
        val restored = userPreferencesRepository.importRestorablePreferences(dump.preferences)

        return ImportTallies(
            babiesImported = babiesImported,
            babiesSkipped = babiesSkipped,
            feedingsImported = feedingsImported,
            feedingsSkipped = feedingsSkipped,
            diapersImported = diapersImported,
            diapersSkipped = diapersSkipped,
            weightsImported = weightsImported,
            weightsSkipped = weightsSkipped,
            medicationNotesImported = medicationNotesImported,
            medicationNotesSkipped = medicationNotesSkipped,
            dailyCaresImported = dailyCaresImported,
            dailyCaresSkipped = dailyCaresSkipped,
            preferencesUpdated = restored,
        )
    }

    /** Pre-scan PK uniqueness per entity. Throws [ImportDuplicatePrimaryKeyException]. */
    private fun preScanPrimaryKeysUniqueness(dump: DataDump) {
        // Records every repeated occurrence, then reports each id once. For example, ids [1, 2, 2,
        // 2] leave dups [2, 2], and the exception carries [2].
        fun <T> ensureUnique(entity: String, items: List<T>, idSelector: (T) -> Long) {
            val seen = HashSet<Long>(items.size)
            val dups = ArrayList<Long>()
            for (item in items) {
                val id = idSelector(item)
                if (!seen.add(id)) dups.add(id)
            }
            if (dups.isNotEmpty()) {
                Log.w(TAG, "preScan: duplicate PKs for $entity: $dups")
                throw ImportDuplicatePrimaryKeyException(entity, dups.distinct())
            }
        }
        // The first list containing a repeat throws, so lists after it are not checked. An empty
        // list always passes.
        ensureUnique("baby", dump.babies) { it.id }
        ensureUnique("feeding", dump.feedings) { it.id }
        ensureUnique("diaper", dump.diapers) { it.id }
        ensureUnique("weight", dump.weights) { it.id }
        ensureUnique("medicationNote", dump.medicationNotes) { it.id }
        ensureUnique("dailyCare", dump.dailyCares) { it.id }
        ensureUnique("careKind", dump.careKinds) { it.id }
    }

    /**
     * Pre-scan referential integrity + ID > 0 contract. Throws
     * [ImportCorruptException] on any orphan event or non-positive id.
     *
     * The valid `babyId` / `careKindId` set comes from `dump.babies` +
     * `dump.careKinds`. If the payload doesn't contain a baby/careKind
     * referenced by an event, we fail before applying anything →
     * REPLACE does not wipe the DB.
     */
    private fun preScanIntegrity(dump: DataDump) {
        // Zero and negative ids are both rejected. All id checks finish before any reference check
        // begins.
        fun requirePositive(entity: String, id: Long) {
            if (id <= 0L) {
                Log.w(TAG, "preScan: $entity has invalid id=$id")
                throw ImportCorruptException("$entity id must be > 0")
            }
        }
        dump.babies.forEach { requirePositive("baby", it.id) }
        dump.feedings.forEach { requirePositive("feeding", it.id) }
        dump.diapers.forEach { requirePositive("diaper", it.id) }
        dump.weights.forEach { requirePositive("weight", it.id) }
        dump.medicationNotes.forEach { requirePositive("medicationNote", it.id) }
        dump.dailyCares.forEach { requirePositive("dailyCare", it.id) }
        dump.careKinds.forEach { requirePositive("careKind", it.id) }

        // Valid ids come only from the payload, never from the database. So even in MERGE, an
        // event cannot reference a baby that exists only locally.
        val validBabyIds = HashSet<Long>(dump.babies.size).apply { dump.babies.forEach { add(it.id) } }
        val validCareKindIds = HashSet<Long>(dump.careKinds.size).apply { dump.careKinds.forEach { add(it.id) } }

        fun requireBabyExists(entity: String, babyId: Long) {
            if (babyId !in validBabyIds) corrupt(entity, "babyId", babyId)
        }
        // Only dailyCares are checked against care kinds, since they are the only events here
        // carrying careKindId.
        fun requireCareKindExists(entity: String, careKindId: Long) {
            if (careKindId !in validCareKindIds) corrupt(entity, "careKindId", careKindId)
        }

        dump.feedings.forEach { requireBabyExists("feeding ${it.id}", it.babyId) }
        dump.diapers.forEach { requireBabyExists("diaper ${it.id}", it.babyId) }
        dump.weights.forEach { requireBabyExists("weight ${it.id}", it.babyId) }
        dump.medicationNotes.forEach { requireBabyExists("medicationNote ${it.id}", it.babyId) }
        dump.dailyCares.forEach {
            requireBabyExists("dailyCare ${it.id}", it.babyId)
            requireCareKindExists("dailyCare ${it.id}", it.careKindId)
        }
    }

    /**
     * Returning Nothing lets the callers' one-line if statements end the check; the function
     * always logs and then throws.
     */
    private fun corrupt(entity: String, field: String, value: Long): Nothing {
        Log.w(TAG, "preScan: $entity orphan $field=$value")
        throw ImportCorruptException("$entity references unknown $field=$value")
    }

    private companion object {
        /**
         * This tag is shared by every warning logged in this class.
         */
        const val TAG = "ImportPayloadApplier"
    }
}
