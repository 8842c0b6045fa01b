/*
 * Passes diaper event reads and writes straight through to DiaperDao with no logic of its own, so
 * callers get the DAO's Flow and suspend behavior unchanged.
 */
package com.zenravan.babymonito.feature.diaper.data

import kotlinx.coroutines.flow.Flow

class DiaperRepository(private val dao: DiaperDao) {
    fun observeForBaby(babyId: Long): Flow<List<DiaperEntity>> =
        dao.observeForBaby(babyId)

    suspend fun insert(event: DiaperEntity): Long = dao.insert(event)

    suspend fun update(event: DiaperEntity) {
        dao.update(event)
    }

    suspend fun deleteById(id: Long) {
        dao.deleteById(id)
    }

    /**
     * Returns null when no row has this id.
     */
    suspend fun findById(id: Long): DiaperEntity? = dao.findById(id)
}
