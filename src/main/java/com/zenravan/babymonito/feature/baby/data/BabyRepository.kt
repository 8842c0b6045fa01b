/*
 * Forwards each call straight to BabyDao with no caching or extra logic, exposing only part of the
 * DAO. The class and its methods are open so that subclasses can override them.
 */
package com.zenravan.babymonito.feature.baby.data

import kotlinx.coroutines.flow.Flow

open class BabyRepository(private val dao: BabyDao) {

    open fun getActiveBabies(): Flow<List<BabyEntity>> = dao.getActiveBabies()

    open suspend fun getById(id: Long): BabyEntity? = dao.getById(id)

    open suspend fun insert(baby: BabyEntity): Long = dao.insert(baby)

    open suspend fun update(baby: BabyEntity) = dao.update(baby)

    open suspend fun archive(id: Long) = dao.archive(id)

    open suspend fun updateSex(id: Long, sex: BabySex?) = dao.updateSex(id, sex)
}
