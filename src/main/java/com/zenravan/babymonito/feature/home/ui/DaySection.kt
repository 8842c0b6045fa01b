/*
 * Pairs a date with its recap; the today and yesterday flags are stored, not computed here.
 */
package com.zenravan.babymonito.feature.home.ui

import java.time.LocalDate

data class DaySection(
    val date: LocalDate,
    val recap: DayRecap,
    val isToday: Boolean,
    val isYesterday: Boolean,
)
