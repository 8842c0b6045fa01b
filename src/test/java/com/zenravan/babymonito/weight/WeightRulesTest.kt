package com.zenravan.babymonito.weight

import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import com.zenravan.babymonito.feature.weight.ui.WeightViewModel
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The rules the weight jobs rest on: WHO lookup and outlier flag, weight and date bounds. */
@RunWith(RobolectricTestRunner::class)
class WeightRulesTest {
    private val container get() = ApplicationProvider.getApplicationContext<BabyMonitoApplication>().container
    private val day = 86_400_000L
    private val birth = Instant.parse("2026-01-01T15:30:00Z").toEpochMilli()
    private val birthMidnight = Instant.parse("2026-01-01T00:00:00Z").toEpochMilli()

    private fun m(id: Long, dayIndex: Int, grams: Int) =
        WeightEntity(id = id, babyId = 1, measuredAtMs = birthMidnight + dayIndex * day, weightGrams = grams)

    @Test
    fun outlierNeedsTheTwoLatestBeyondTheSameBoundOfTheirWeekRow() {
        val repo = container.weightRepository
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

    @Test
    fun saveTakesOneTo50000GramsDatedFromTheBirthDayToToday() = runBlocking {
        val today = Instant.parse("2026-03-02T00:00:00Z").toEpochMilli()
        val clock = Clock.fixed(Instant.parse("2026-03-02T10:00:00Z"), ZoneOffset.UTC)
        val babyId = container.babyRepository.insert(
            BabyEntity(name = "Lea", birthdateMs = birth, sex = BabySex.FEMALE),
        )
        val vm = WeightViewModel(
            container.babyRepository,
            container.weightRepository,
            container.userPreferencesRepository,
            clock,
        )
        fun settle() {
            repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        }
        fun trySave(input: String, dateMs: Long): Pair<Int?, Int?> {
            vm.onOpenDialog()
            vm.onWeightChanged(input)
            vm.onDateChanged(dateMs)
            vm.onSave()
            settle()
            val s = vm.uiState.value
            if (s.dialogOpen) vm.onCloseDialog()
            return s.weightError to s.dateError
        }
        settle()
        assertEquals(babyId, vm.uiState.value.activeBaby?.id)
        val invalid = R.string.weight_form_error_invalid
        assertEquals(invalid to null, trySave("0", today))
        assertEquals(invalid to null, trySave("50001", today))
        assertEquals(null to R.string.weight_form_error_before_birthdate, trySave("3800", birthMidnight - day))
        assertEquals(null to R.string.weight_form_error_future_date, trySave("3800", today + day))
        // The birth day (its UTC midnight, before the birth time) and today are both accepted.
        assertEquals(null to null, trySave("1", birthMidnight))
        assertEquals(null to null, trySave("50000", today))
        val saved = withTimeout(5_000) { container.weightRepository.observeForBaby(babyId).first { it.size == 2 } }
        assertEquals(listOf(1, 50_000), saved.map { it.weightGrams })
        assertNull(vm.uiState.value.weightError)
    }
}
