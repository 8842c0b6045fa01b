package com.zenravan.babymonito.feature.medication.ui

import com.zenravan.babymonito.core.util.formatPattern
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale

fun formatNoteDayTime(epochMs: Long, pattern: String, locale: Locale): String {
    // Uses the device's current default time zone, so results shift when it changes.
    val time = LocalDateTime.ofInstant(Instant.ofEpochMilli(epochMs), ZoneId.systemDefault())
    return time.formatPattern(pattern, locale)
}
