package com.zenravan.babymonito.core.util

import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.time.temporal.TemporalAccessor
import java.util.Locale

/**
 * Locale que determina a língua do conteúdo de apoio:
 * francês para a interface em francês, inglês (EUA) para todos os demais idiomas.
 */
fun contentLocale(uiLocale: Locale): Locale =
    if (uiLocale.language == "fr") Locale.FRENCH else Locale.US

fun formatPattern(value: TemporalAccessor, pattern: String, locale: Locale): String =
    DateTimeFormatter.ofPattern(pattern, locale).format(value)

/**
 * The millis are read in UTC, so the stored calendar day never shifts with the device zone. With
 * Locale.US, 0 formats as January 1, 1970.
 */
fun formatBirthdate(utcMidnightMs: Long, locale: Locale): String =
    Instant.ofEpochMilli(utcMidnightMs).atZone(ZoneOffset.UTC).toLocalDate()
        .format(DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG).withLocale(locale))
