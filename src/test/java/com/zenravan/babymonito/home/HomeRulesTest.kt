/*
 * Checks HomeViewModel's rules: the greeting for each hour, the age display and the window in
 * which a feeding can be resumed, all against fixed UTC clocks. It also checks the timeline built
 * from rows inserted through the app's repositories. Times come from ms() in UTC and the clocks
 * also use UTC, so calendar dates line up exactly. Each test ends by resetting the database, so
 * rows do not carry over to the next test.
 */
package com.zenravan.babymonito.home

import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.data.BabyEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.home.ui.AgeUnit
import com.zenravan.babymonito.feature.home.ui.BabyAgeDisplay
import com.zenravan.babymonito.feature.home.ui.BabyEvent
import com.zenravan.babymonito.feature.home.ui.DayRecap
import com.zenravan.babymonito.feature.home.ui.HomeViewModel
import com.zenravan.babymonito.feature.home.ui.TimelineRow
import com.zenravan.babymonito.feature.home.ui.isFeedingResumable
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import java.time.Clock
import java.time.LocalDate
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeRulesTest {

    /**
     * Gives epoch milliseconds for a UTC wall time on the date, at noon by default.
     */
    private fun ms(date: LocalDate, hour: Int = 12, minute: Int = 0): Long =
        date.atTime(hour, minute).toInstant(ZoneOffset.UTC).toEpochMilli()

    /**
     * A fixed clock makes every read return the same instant in UTC.
     */
    private fun clockAt(date: LocalDate, hour: Int = 12, minute: Int = 0): Clock =
        Clock.fixed(java.time.Instant.ofEpochMilli(ms(date, hour, minute)), ZoneOffset.UTC)

    /**
     * Inserted babies and events would otherwise remain in the singleton database for later tests.
     */
    @After
    fun dropDatabase() = resetAppDatabase()

    @Test
    fun greetingAndAgeThresholds() {
        val day = LocalDate.of(2026, 3, 10)
        // Each pair is a boundary hour and its expected greeting: 0–5 night, 6–18 day, 19–21
        // evening and 22 onward night.
        val greetings = listOf(
            0 to R.string.home_greeting_night, 5 to R.string.home_greeting_night,
            6 to R.string.home_greeting_day, 18 to R.string.home_greeting_day,
            19 to R.string.home_greeting_evening, 21 to R.string.home_greeting_evening,
            22 to R.string.home_greeting_night,
        )
        for ((hour, res) in greetings) {
            // Testing at minute 59 covers the last minute of each hour in the table.
            assertEquals("hour $hour", res, HomeViewModel.computeGreeting(clockAt(day, hour, 59)))
        }
        // Minute 0 of hours 6, 19 and 22 shows that each new greeting starts on the hour.
        assertEquals(R.string.home_greeting_day, HomeViewModel.computeGreeting(clockAt(day, 6, 0)))
        assertEquals(R.string.home_greeting_evening, HomeViewModel.computeGreeting(clockAt(day, 19, 0)))
        assertEquals(R.string.home_greeting_night, HomeViewModel.computeGreeting(clockAt(day, 22, 0)))

        val birth = LocalDate.of(2026, 1, 10)
        // The baby is born at 08:00, and "today" is read at noon.
        fun age(today: LocalDate) = HomeViewModel.computeAge(ms(birth, 8), clockAt(today))
        assertEquals(BabyAgeDisplay(30, AgeUnit.DAYS), age(birth.plusDays(30)))
        // 31 days is 4 weeks plus 3 days, so it is shown in weeks with a rest of 3; 55 days gives
        // 7 weeks plus 6.
        assertEquals(BabyAgeDisplay(4, AgeUnit.WEEKS, rest = 3), age(birth.plusDays(31)))
        assertEquals(BabyAgeDisplay(7, AgeUnit.WEEKS, rest = 6), age(birth.plusDays(55)))
        // Months count whole calendar months; the rest is in weeks, 4 leftover weeks round up.
        assertEquals(BabyAgeDisplay(2, AgeUnit.MONTHS, rest = 1), age(LocalDate.of(2026, 3, 20)))
        // From Jan 10, Apr 9 is two whole months (to Mar 10) plus 30 days, which is 4 weeks and 2
        // days, so it rounds up to 3 months; Mar 20 is 2 months plus 10 days, with a rest of 1.
        assertEquals(BabyAgeDisplay(3, AgeUnit.MONTHS), age(LocalDate.of(2026, 4, 9)))
        // A birthdate in the future reads as 0 days.
        assertEquals(BabyAgeDisplay(0, AgeUnit.DAYS), age(birth.minusDays(3)))
    }

    @Test
    fun feedingIsResumableOnlyWithinTwentyMinutesOfItsEnd() {
        // The feeding runs 15 minutes, from 1,000,000 ms to 1,900,000 ms.
        val start = 1_000_000L
        val end = start + 15 * 60_000L
        fun ok(
            type: FeedingType = FeedingType.CHRONO,
            sein: Sein? = Sein.GAUCHE,
            endMs: Long = end,
            now: Long,
            active: Boolean = false,
        ) = isFeedingResumable(type, sein, start, endMs, now, active)
        assertTrue(ok(now = end))
        // The window is half-open, [end, end + 1,200,000 ms): the last millisecond inside it
        // passes and the next one fails.
        assertTrue(ok(now = end + 20 * 60_000L - 1))
        assertFalse(ok(now = end + 20 * 60_000L))
        assertFalse(ok(now = end - 1))
        // A manual feeding, a feeding with no side or one with an active session is never
        // resumable, even just after its end.
        assertFalse(ok(type = FeedingType.MANUAL, now = end + 1))
        assertFalse(ok(sein = null, now = end + 1))
        assertFalse(ok(active = true, now = end + 1))
        // A feeding whose end equals its start is refused.
        assertFalse(ok(endMs = start, now = start + 1))
    }

    @Test
    fun timelineSortsNewestFirstBreaksTiesFoldsFutureIntoTodayAndCountsRecaps() {
        val today = LocalDate.of(2026, 3, 10)
        val c = app.container
        // The ids are listed in the order the timeline should show them: tomorrow's diaper, then
        // the three 10:00 rows, then yesterday's note and the weight from three days ago.
        val ids = runBlocking {
            val babyId = c.babyRepository.insert(BabyEntity(name = "Nora", birthdateMs = ms(today.minusDays(20))))
            val ten = ms(today, 10)
            val feeding = c.feedingRepository.insert(
                FeedingEntity(babyId = babyId, timestampDebut = ten, type = FeedingType.BOTTLE, seinDebut = null, volumeMl = 90),
            )
            val urine = c.diaperRepository.insert(DiaperEntity(babyId = babyId, occurredAtMs = ten, type = DiaperType.URINE))
            val stool = c.diaperRepository.insert(DiaperEntity(babyId = babyId, occurredAtMs = ten, type = DiaperType.STOOL))
            val future = c.diaperRepository.insert(
                DiaperEntity(babyId = babyId, occurredAtMs = ms(today.plusDays(1), 8), type = DiaperType.BOTH),
            )
            val note = c.medicationRepository.insertNote(
                MedicationNoteEntity(babyId = babyId, label = "Paracetamol", takenAtMs = ms(today.minusDays(1), 20)),
            )
            val weight = c.weightRepository.insert(WeightEntity(babyId = babyId, measuredAtMs = ms(today.minusDays(3)), weightGrams = 3600))
            listOf(future, feeding, stool, urine, note, weight)
        }
        // 9 rows are 3 day headers and 6 events.
        val state = homeViewModel(clockAt(today)).awaitState { it.timelineRows.size == 9 }

        val rows = state.timelineRows
        val headers = rows.filterIsInstance<TimelineRow.Header>().map { it.section }
        // Tomorrow gets no header of its own, and days with no events get none either.
        assertEquals(listOf(today, today.minusDays(1), today.minusDays(3)), headers.map { it.date })
        assertTrue(headers[0].isToday && headers[1].isYesterday && !headers[2].isToday && !headers[2].isYesterday)
        // BOTH counts as wet and dirty; the future diaper is counted today.
        assertEquals(DayRecap(feedings = 1, urines = 2, stools = 2), headers[0].recap)
        // Yesterday holds only a medication note, which adds nothing to the counts. For today,
        // urines = URINE + BOTH = 2 and stools = STOOL + BOTH = 2.
        assertEquals(DayRecap(0, 0, 0), headers[1].recap)
        // Same time: feeding before diaper, then the higher id first.
        val eventIds = rows.filterIsInstance<TimelineRow.Event>().map { it.event.id }
        assertEquals(ids, eventIds)
        // Row 0 is today's header and row 1 the future diaper, so the feeding at 10:00 comes
        // third.
        assertTrue(rows[2].let { it is TimelineRow.Event && it.event is BabyEvent.Feeding })
        // Headers sit at 0, at 5 after today's four events, and at 7 after yesterday's single
        // note.
        assertTrue(rows[0] is TimelineRow.Header && rows[5] is TimelineRow.Header && rows[7] is TimelineRow.Header)
    }
}
