package com.zenravan.babymonito.feature.weight.data

import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

private val UTC: ZoneId = ZoneId.of("UTC")

/**
 * Ramène un timestamp au MINUIT UTC de sa date UTC.
 * Donne une clé de date stable, indépendante de l'heure.
 */
fun toUtcMidnight(epochMs: Long): Long {
    // E.g. 90_000_000 ms (01:00 UTC on day 1) becomes 86_400_000.
    val date = Instant.ofEpochMilli(epochMs).atZone(UTC).toLocalDate()
    return date.atStartOfDay(UTC).toInstant().toEpochMilli()
}

/** Minuit UTC du jour calendaire courant. */
fun todayUtcMidnight(clock: Clock = Clock.systemUTC()): Long {
    val date = LocalDate.now(clock.withZone(UTC))
    return date.atStartOfDay(UTC).toInstant().toEpochMilli()
}

/**
 * Minuit UTC du jour calendaire le plus tardif entre UTC et le fuseau système.
 */
fun todayUtcMidnightTolerant(clock: Clock = Clock.systemUTC()): Long {
    val utcToday = todayUtcMidnight(clock)
    val sysToday = LocalDate.now(clock.withZone(ZoneId.systemDefault()))
        .atStartOfDay(UTC).toInstant().toEpochMilli()
    // Ahead of UTC, the local date can already be the next day, so the later of the two wins.
    return maxOf(utcToday, sysToday)
}
