package com.zenravan.babymonito.feature.dailycare.data

import kotlinx.coroutines.flow.Flow

/**
 * Single access point per i [CareKindEntity] e le loro operazioni
 * (toggle visibility, custom kind CRUD).
 *
 * Le operazioni consentite sono:
 * - `setActive(id, active)` — togglea visibilità di una riga esistente.
 * - `addCustomKind(label)` — aggiunge un nuovo kind custom in coda.
 * - `deleteCustomKind(id)` — rimuove un custom.
 */
open class CareKindRepository(
    private val dao: CareKindDao,
) {

    open fun observeAll(): Flow<List<CareKindEntity>> = dao.observeAll()

    open suspend fun getAllSnapshot(): List<CareKindEntity> = dao.getAllSnapshot()

    open suspend fun setActive(
        id: Long,
        active: Boolean,
    ): Int {
        require(id > 0L) { "kindId must be positive, got $id" }
        return dao.setActive(id, active)
    }

    open suspend fun setNotifyEnabled(
        id: Long,
        enabled: Boolean,
    ): Int {
        require(id > 0L) { "kindId must be positive, got $id" }
        return dao.setNotifyEnabled(id, enabled)
    }

    /**
     * Crea un nuovo kind utente con una label custom. Garantisce che la
     * label non sia vuota / solo whitespace. La nuova riga è attiva e
     * viene posizionata in fondo alla lista (sortOrder più alto del max
     * esistente).
     */
    open suspend fun addCustomKind(label: String): Long {
        // Trim first so both the blank check and the 50-character limit apply to the text that is
        // actually stored.
        val trimmed = label.trim()
        require(trimmed.isNotBlank()) { "customLabel must be non-blank" }
        require(trimmed.length <= MAX_CUSTOM_LABEL_LENGTH) {
            "customLabel max $MAX_CUSTOM_LABEL_LENGTH chars, got ${trimmed.length}"
        }
        // An empty table gives 10. With a current maximum of 40, the new kind gets 50, which is
        // always past every existing row.
        val nextOrder = dao.maxSortOrder() + 10
        return dao.insert(
            CareKindEntity(
                labelResId = null,
                customLabel = trimmed,
                isCustom = true,
                isActive = true,
                sortOrder = nextOrder,
            ),
        )
    }

    /**
     * Rimuove un kind utente. Restituisce il numero di righe rimosse.
     */
    open suspend fun deleteCustomKind(id: Long): Int = dao.deleteCustomById(id)

    /**
     * Numero totale di kind.
     */
    open suspend fun count(): Int = dao.count()

    companion object {
        private const val MAX_CUSTOM_LABEL_LENGTH = 50
    }
}
