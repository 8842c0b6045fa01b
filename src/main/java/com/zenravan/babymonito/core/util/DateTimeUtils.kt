/*
 * Turns a local date and time in a given zone into epoch milliseconds via LocalDateTime,
 * ZonedDateTime and Instant.
 */
package com.zenravan.babymonito.core.util

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId

object DateTimeUtils {
    
    /**
     * Combina data e hora em timestamp único
     */
    fun combineDateAndTime(
        date: LocalDate,
        time: LocalTime,
        zone: ZoneId
    ): Long {
        // In a DST gap, atZone shifts the time forward by the gap length; in an overlap, it keeps
        // the earlier offset.
        return LocalDateTime.of(date, time)
            .atZone(zone)
            .toInstant()
            .toEpochMilli()
    }
}
