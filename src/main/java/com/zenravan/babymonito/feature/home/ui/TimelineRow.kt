package com.zenravan.babymonito.feature.home.ui

/**
 * Une ligne **résolue** de la chronologie : en-tête de jour ou événement.
 */
sealed interface TimelineRow {
    data class Header(val section: DaySection) : TimelineRow
    /**
     * Wraps one event so it shares a row list with day headers.
     */
    data class Event(val event: BabyEvent) : TimelineRow
}
