/*
 * Merges six care record flows into one stream of HomeViewModel.EventsData, rebuilding the whole
 * snapshot from the latest value of every source whenever any one of them emits.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.diaper.data.DiaperEntity
import com.zenravan.babymonito.feature.feeding.data.FeedingEntity
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.DailyCareEntity
import com.zenravan.babymonito.feature.medication.data.MedicationNoteEntity
import com.zenravan.babymonito.feature.weight.data.WeightEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * Combines the care event flows into [HomeViewModel.EventsData]. Expected order:
 * feedings, diapers, daily care, care kinds, weights, medication notes.
 */
internal class HomeViewModelEventsFlow(private val flows: Array<out Flow<Any?>>) : Flow<HomeViewModel.EventsData> {
    override suspend fun collect(collector: FlowCollector<HomeViewModel.EventsData>) {
        // combine emits nothing until each flow has produced at least one value. Positions are
        // fixed: arr[4] holds weights and arr[5] medication notes. The casts are unchecked, so
        // flows passed in another order put the wrong list in a field.
        combine(*flows) { arr -> HomeViewModel.EventsData(
            feedingEvents = arr[0] as List<FeedingEntity>,
            diaperEvents = arr[1] as List<DiaperEntity>,
            dailyCareEvents = arr[2] as List<DailyCareEntity>,
            careKinds = arr[3] as List<CareKindEntity>,
            medicationNotes = arr[5] as List<MedicationNoteEntity>,
            weightEvents = arr[4] as List<WeightEntity>
        ) }.collect { collector.emit(it) }
    }
}
