/*
 * Carries three plain counts, for feedings, urines and stools, with no range checks.
 */
package com.zenravan.babymonito.feature.home.ui

data class DayRecap(
    val feedings: Int,
    val urines: Int,
    val stools: Int,
)
