package com.zenravan.babymonito.feature.feeding.data

import kotlinx.coroutines.flow.Flow

/**
 * Persistence port for in-flight breastfeeding chrono sessions.
 */
interface ChronoSessionStore {
    /** Reactive read of the persisted session. */
    val activeSession: Flow<ChronoSession?>
    /**
     * The store holds a single slot: saving replaces it, and clear leaves activeSession reading
     * null.
     */
    suspend fun save(session: ChronoSession)
    suspend fun clear()
}
