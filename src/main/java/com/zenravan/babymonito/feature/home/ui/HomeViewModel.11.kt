package com.zenravan.babymonito.feature.home.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import java.time.LocalDate
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * No replay or buffer, so emit suspends until every collector takes the event, and an event
     * sent while nothing collects is lost.
     */
    private val _events = MutableSharedFlow<HomeUiEvent>()
    /**
     * Read-only view, so only this class can emit.
     */
    val events: Flow<HomeUiEvent> = _events.asSharedFlow()

    // Intermediate holder for the six header-related fields.
    private data class HeaderData(
        val disclaimerVisible: Boolean,
        val disclaimerAcknowledging: Boolean,
        val babyAge: BabyAgeDisplay?,
        val babyName: String?,
        val birthdateMs: Long?,
        val greetingRes: Int,
    )

    internal data class MergedData(
        val events: EventsData,
        val merged: List<BabyEvent>,
        val recapsByDate: Map<LocalDate, DayRecap>,
    )

}
