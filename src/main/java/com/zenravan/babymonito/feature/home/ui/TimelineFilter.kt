/*
 * Timeline chip categories; selecting one keeps only that kind of event.
 */
package com.zenravan.babymonito.feature.home.ui

enum class TimelineFilter { Feedings, Diapers, DailyCare, Medications, Weights }
