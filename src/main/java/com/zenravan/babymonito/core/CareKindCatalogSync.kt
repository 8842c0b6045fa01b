package com.zenravan.babymonito.core

import android.util.Log
import androidx.room.withTransaction
import com.zenravan.babymonito.feature.dailycare.data.CareKindCatalog
import com.zenravan.babymonito.feature.dailycare.data.CareKindCatalogEntry
import com.zenravan.babymonito.feature.dailycare.data.CareKindDao
import kotlinx.coroutines.flow.first

/**
 * Synchronise la table des kinds de soins depuis le catalogue statique [CareKindCatalog].
 *
 * **Insertion (jamais de mise à jour des entries existantes)** :
 * - On lit l'ensemble des `id` déjà présents en DB.
 * - Pour chaque [com.zenravan.babymonito.feature.dailycare.data.CareKindCatalogEntry]
 *   absente de la DB, on insère une ligne seed (id, actif par défaut, ordre de tri).
 *
 * **Bump du SQLite sequence après sync** :
 * - Après insertion, on bump `sqlite_sequence` pour que les soins custom futurs
 *   reçoivent un id au-delà du catalogue statique.
 */
class CareKindCatalogSync internal constructor(
    private val dao: CareKindDao,
    private val transactionRunner: suspend (suspend () -> Unit) -> Unit,
    private val entries: List<CareKindCatalogEntry> = CareKindCatalog.entries,
) {

    /**
     * Production path: reading existing ids, inserting seeds and bumping the sequence run in one
     * Room transaction, so they commit together or not at all.
     */
    constructor(dao: CareKindDao, db: AppDatabase) : this(
        dao = dao,
        transactionRunner = { block -> db.withTransaction { block() } },
    )

    suspend fun syncFromCatalog() {
        var insertedCount = 0
        var bumpedRows = 0

        // The counters are set inside the block and read after it; if the runner throws, nothing
        // is logged.
        transactionRunner {
            // 1) IDs déjà présents en DB
            // observeAll() est un flow Room potentiellement infini ; first() ne prend
            // que la première liste émise.
            val existingIds = dao.observeAll().first().map { it.id }.toSet()

            // 2) Insertion des seeds manquantes (jamais de mise à jour)
            entries.forEach { entry ->
                if (entry.id !in existingIds) {
                    // Rows already present keep their activation and sort order; only missing ids
                    // receive the catalog defaults, with the flag stored as 1 or 0.
                    dao.insertSeed(
                        id = entry.id,
                        isActive = if (entry.defaultActive) 1 else 0,
                        sortOrder = entry.sortOrder,
                    )
                    // Counts only this run's inserts; a second run with an unchanged catalog logs
                    // 0.
                    insertedCount++
                }
            }

            // 3) Bump sqlite_sequence pour qu'un éventuel kind custom
            //    reçoive un id au-delà de la borne du catalogue.
            bumpedRows = dao.bumpSqliteSequenceForCustoms()
        }

        Log.i(
            "CareKindCatalogSync",
            "${entries.size} entries in catalog, $insertedCount new inserted, " +
                "sqlite_sequence bumped: $bumpedRows",
        )
    }
}
