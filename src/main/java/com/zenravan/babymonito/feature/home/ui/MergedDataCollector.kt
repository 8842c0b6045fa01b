/*
 * Turns each EventsData value into a MergedData and forwards it downstream. Events of all five
 * kinds are wrapped and sorted newest first, with ties broken by model.rank and then by higher id.
 * They are then grouped by day in the model clock's zone to build recaps. It runs once per
 * upstream value, in the collecting coroutine.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.diaper.data.DiaperType
import java.time.Instant
import java.time.LocalDate
import kotlinx.coroutines.flow.FlowCollector

class MergedDataCollector(
    private val collector: FlowCollector<HomeViewModel.MergedData>,
    private val model: HomeViewModel,
) : FlowCollector<HomeViewModel.EventsData> {
    override suspend fun emit(value: HomeViewModel.EventsData) {
        // Any kind with a non-null customLabel is mapped here, custom or not, and blank labels are
        // kept.
        val customLabelsByKindId = value.careKinds
            .filter { it.customLabel != null }
            .associate { it.id to it.customLabel!! }
        val events = (value.feedingEvents.map { BabyEvent.Feeding(it) } +
            value.diaperEvents.map { BabyEvent.Diaper(it) } +
            value.dailyCareEvents.map { careEvent ->
                BabyEvent.DailyCare(
                    careEvent,
                    customLabelsByKindId[careEvent.careKindId],
                )
            } +
            value.medicationNotes.map { BabyEvent.MedicationNote(it) } +
            value.weightEvents.map { BabyEvent.Weight(it) })
            .sortedWith(
                compareByDescending<BabyEvent> { it.timestampMs }
                    .thenBy { model.rank(it) }
                    .thenByDescending { it.id },
            )
        val zone = model.clock.zone
        val today = LocalDate.now(model.clock)
        // All event kinds are grouped here, but only feedings and diapers add to the counts. A day
        // holding only weights therefore gets DayRecap(0, 0, 0).
        val eventsByDay = events.groupBy { event ->
            val day = Instant.ofEpochMilli(event.timestampMs).atZone(zone).toLocalDate()
            // Un horodatage postérieur à aujourd'hui est rattaché à aujourd'hui.
            if (day.isAfter(today)) today else day
        }
        val recaps = eventsByDay.mapValues { (_, dayEvents) ->
            var feedings = 0
            var stools = 0
            var urines = 0
            for (e in dayEvents) {
                when (e) {
                    is BabyEvent.Feeding -> feedings++
                    is BabyEvent.Diaper -> when (e.entity.type) {
                        // BOTH adds to both tallies, so one STOOL plus one BOTH gives stools 2
                        // and urines 1.
                        DiaperType.STOOL -> stools++
                        DiaperType.URINE -> urines++
                        DiaperType.BOTH -> {
                            stools++
                            urines++
                        }
                    }
                    else -> Unit
                }
            }
            // Argument order is feedings, urines, stools.
            DayRecap(feedings, urines, stools)
        }
        collector.emit(HomeViewModel.MergedData(value, events, recaps))
    }
}
