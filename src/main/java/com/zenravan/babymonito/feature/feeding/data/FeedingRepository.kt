/*
 * Forwards each feeding-event read and write directly to the injected FeedingDao, with no caching,
 * mapping or checks of its own.
 */
package com.zenravan.babymonito.feature.feeding.data

import kotlinx.coroutines.flow.Flow

/**
 * Accès aux données des tétées/biberons.
 * Mince wrapper du DAO.
 */
class FeedingRepository(private val dao: FeedingDao) {

    /**
     * Hands back the DAO's Flow unchanged, so collectors receive whatever lists the DAO emits.
     */
    fun observeForBaby(babyId: Long): Flow<List<FeedingEntity>> = dao.observeForBaby(babyId)

    suspend fun insert(event: FeedingEntity): Long = dao.insert(event)

    suspend fun update(event: FeedingEntity) {
        dao.update(event)
    }

    suspend fun deleteById(id: Long) {
        dao.deleteById(id)
    }

    /**
     * Nullable result: callers must handle a baby with no stored event.
     */
    suspend fun getLatestForBaby(babyId: Long): FeedingEntity? = dao.getLatestForBaby(babyId)

    // Lecture ponctuelle par id.
    suspend fun findById(id: Long): FeedingEntity? = dao.findById(id)
}
