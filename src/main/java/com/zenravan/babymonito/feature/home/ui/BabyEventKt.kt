/*
 * Tells whether an event passes a timeline filter. A null filter keeps every event, and each
 * filter value keeps only its matching BabyEvent subtype.
 */
@file:JvmName("BabyEventKt")

package com.zenravan.babymonito.feature.home.ui

fun BabyEvent.matches(filter: TimelineFilter?): Boolean = when (filter) {
    null -> true
    TimelineFilter.Feedings -> this is BabyEvent.Feeding
    TimelineFilter.Diapers -> this is BabyEvent.Diaper
    TimelineFilter.DailyCare -> this is BabyEvent.DailyCare
    TimelineFilter.Medications -> this is BabyEvent.MedicationNote
    TimelineFilter.Weights -> this is BabyEvent.Weight
}
