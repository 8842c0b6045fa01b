package com.zenravan.babymonito.feature.home.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import kotlinx.serialization.Serializable

class HomeViewModel(
    application: Application,
    private val clock: Clock = Clock.systemDefaultZone(),
) : AndroidViewModel(application) {

    companion object {
        fun computeGreeting(clock: Clock): Int {
            // Hours 0–5 and 22–23 give night, 6–18 day, and 19–21 evening.
            val hour = LocalDateTime.now(clock).hour
            return when {
                hour < 6 -> R.string.home_greeting_night
                hour < 19 -> R.string.home_greeting_day
                hour < 22 -> R.string.home_greeting_evening
                else -> R.string.home_greeting_night
            }
        }

        fun computeAge(birthDateEpochMillis: Long, clock: Clock): BabyAgeDisplay {
            val zone = clock.zone
            // The birth instant is converted in the clock's own zone, so birth date and today are
            // compared as dates in the same zone.
            val birthDate = Instant.ofEpochMilli(birthDateEpochMillis).atZone(zone).toLocalDate()
            val today = LocalDate.now(clock)
            // A birth date after today yields 0 days rather than a negative age.
            val totalDays = ChronoUnit.DAYS.between(birthDate, today).coerceAtLeast(0)
            return when {
                totalDays <= 30 -> BabyAgeDisplay(
                    value = totalDays.toInt(),
                    unit = AgeUnit.DAYS,
                )
                // Ages of 31 to 55 days show weeks plus leftover days, e.g. 40 days gives 5 weeks
                // and 5 days.
                totalDays <= 55 -> {
                    val weeks = totalDays / 7
                    val remainingDays = totalDays % 7
                    BabyAgeDisplay(
                        value = weeks.toInt(),
                        unit = AgeUnit.WEEKS,
                        remainingDays = remainingDays.toInt(),
                    )
                }
                else -> {
                    // Counts only whole calendar months, e.g. born Jan 10 and today Mar 20 gives 2
                    // months, with 10 days left (1 week).
                    val months = ChronoUnit.MONTHS.between(birthDate, today)
                    val afterMonths = birthDate.plusMonths(months)
                    val remainingDays = ChronoUnit.DAYS.between(afterMonths, today)
                    val remainingWeeks = remainingDays / 7
                    // Four or more leftover weeks round up to the next full month.
                    if (remainingWeeks >= 4) {
                        BabyAgeDisplay(value = (months + 1).toInt(), unit = AgeUnit.MONTHS)
                    } else {
                        BabyAgeDisplay(
                            value = months.toInt(),
                            unit = AgeUnit.MONTHS,
                            remainingDays = remainingWeeks.toInt(),
                        )
                    }
                }
            }
        }

        fun factory(application: BabyMonitoApplication): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // modelClass is not checked, and this instance always uses the default system
                    // clock.
                    return HomeViewModel(application) as T
                }
            }
        }
    }

    @Serializable
    data class DialogState(
        val pendingDelete: BabyEventTarget? = null,
        val editingEvent: EditEventState? = null,
    )

    internal data class EventsData(
        val feedingEvents: List<FeedingEntity>,
        val diaperEvents: List<DiaperEntity>,
        val dailyCareEvents: List<DailyCareEntity>,
        val careKinds: List<CareKindEntity>,
        val medicationNotes: List<MedicationNoteEntity>,
        val weightEvents: List<WeightEntity>,
    )

}
