package com.zenravan.babymonito.feature.weight.data

import com.zenravan.babymonito.feature.baby.data.BabyEntity
import kotlinx.coroutines.flow.Flow

open class WeightRepository(private val dao: WeightDao) {
    fun observeForBaby(babyId: Long): Flow<List<WeightEntity>> =
        dao.observeForBaby(babyId)

    suspend fun insert(event: WeightEntity): Long = dao.insert(event)

    suspend fun update(event: WeightEntity): Int = dao.update(event)

    suspend fun deleteById(id: Long) {
        dao.deleteById(id)
    }

    /**
     * Returns true if the 2 most recent measurements all sit strictly below the 3rd percentile
     * or all sit strictly above the 97th percentile. A single out-of-range reading is not enough.
     */
    open fun isOutsidePercentile(measurements: List<WeightEntity>, baby: BabyEntity): Boolean {
        if (measurements.size < 2) return false
        val sex = baby.sex ?: return false
        val percentiles = WhoData.forSex(sex)
        // Input order doesn't matter: the newest two by time are kept, and on equal timestamps the
        // higher id wins.
        val latest = measurements.sortedWith(
            compareByDescending<WeightEntity> { it.measuredAtMs }.thenByDescending { it.id }
        ).take(2)
        val birth = toUtcMidnight(baby.birthdateMs)
        val maxWeek = percentiles.last().ageWeeks
        // Ages are whole weeks since birth, rounded down: a reading 10 days after birth is week 1.
        // Readings dated before birth count as week 0.
        val samples = latest.map { m ->
            // 604_800_000 ms = one week
            val week = ((m.measuredAtMs - birth) / 604_800_000L)
                .toInt().coerceAtLeast(0)
            // This return exits isOutsidePercentile itself, so any reading past the table's last
            // week makes the whole result false.
            if (week > maxWeek) return false
            val p = percentiles.firstOrNull { it.ageWeeks == week } ?: return false
            m.weightGrams to p
        }
        val below = samples.all { (grams, p) -> grams < p.p3 }
        val above = samples.all { (grams, p) -> grams > p.p97 }
        // The bounds are strict, so a reading exactly on p3 or p97 does not count.
        return below || above
    }
}
