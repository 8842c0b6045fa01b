package com.zenravan.babymonito.weight

import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.feature.weight.data.WeightDao
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import com.zenravan.babymonito.feature.weight.data.WeightRepository
import java.lang.reflect.Proxy
import java.time.Instant
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The outlier rule: the WHO row of each reading's week, both latest beyond the same bound. */
class WeightRulesTest {
    // The rule reads no stored data, so the repository gets a DAO that is never called.
    private val repo = WeightRepository(
        Proxy.newProxyInstance(WeightDao::class.java.classLoader, arrayOf(WeightDao::class.java)) { _, _, _ ->
            error("unused")
        } as WeightDao,
    )
    private val day = 86_400_000L
    private val birth = Instant.parse("2026-01-01T15:30:00Z").toEpochMilli()
    private val birthMidnight = Instant.parse("2026-01-01T00:00:00Z").toEpochMilli()

    private fun m(id: Long, dayIndex: Int, grams: Int) =
        WeightEntity(id = id, babyId = 1, measuredAtMs = birthMidnight + dayIndex * day, weightGrams = grams)

    @Test
    fun outlierNeedsTheTwoLatestBeyondTheSameBoundOfTheirWeekRow() {
        val girl = BabyEntity(id = 1, name = "Lea", birthdateMs = birth, sex = BabySex.FEMALE)
        val boy = girl.copy(sex = BabySex.MALE)
        // Girls P3: week 1 = 2510, week 2 = 2702; P97: week 1 = 4352, week 2 = 4637.
        assertTrue(repo.isOutsidePercentile(listOf(m(1, 7, 2500), m(2, 14, 2700)), girl))
        assertTrue(repo.isOutsidePercentile(listOf(m(1, 7, 4400), m(2, 14, 4700)), girl))
        // Day 13 still reads week 1's row (whole weeks, rounded down): 2600 is above its P3.
        assertFalse(repo.isOutsidePercentile(listOf(m(1, 7, 2500), m(2, 13, 2600)), girl))
        // Bounds are strict, one low and one high is no trend, one reading is not enough.
        assertFalse(repo.isOutsidePercentile(listOf(m(1, 7, 2510), m(2, 14, 2700)), girl))
        assertFalse(repo.isOutsidePercentile(listOf(m(1, 7, 2500), m(2, 14, 4700)), girl))
        assertFalse(repo.isOutsidePercentile(listOf(m(1, 14, 2700)), girl))
        // Only the two latest count, whatever the list order.
        assertFalse(repo.isOutsidePercentile(listOf(m(3, 21, 3500), m(1, 7, 2500), m(2, 14, 2700)), girl))
        assertTrue(repo.isOutsidePercentile(listOf(m(2, 14, 2700), m(3, 1, 3500), m(1, 7, 2500)), girl))
        // The table follows the sex: week 0 P3 is 2440 for girls, 2507 for boys.
        assertFalse(repo.isOutsidePercentile(listOf(m(1, 0, 2480), m(2, 1, 2480)), girl))
        assertTrue(repo.isOutsidePercentile(listOf(m(1, 0, 2480), m(2, 1, 2480)), boy))
        // Past the table's last week (104) there is no reference, so no flag.
        assertFalse(repo.isOutsidePercentile(listOf(m(1, 729, 1000), m(2, 735, 1000)), girl))
        assertFalse(repo.isOutsidePercentile(listOf(m(1, 7, 2500), m(2, 14, 2700)), girl.copy(sex = null)))
    }
}
