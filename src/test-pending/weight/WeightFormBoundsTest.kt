package com.zenravan.babymonito.weight

import androidx.test.core.app.ApplicationProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.feature.weight.ui.WeightViewModel
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Weight and date bounds of the form, through the container and WeightViewModel. */
@RunWith(RobolectricTestRunner::class)
class WeightFormBoundsTest {
    private val container get() = ApplicationProvider.getApplicationContext<BabyMonitoApplication>().container
    private val day = 86_400_000L
    private val birth = Instant.parse("2026-01-01T15:30:00Z").toEpochMilli()
    private val birthMidnight = Instant.parse("2026-01-01T00:00:00Z").toEpochMilli()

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
