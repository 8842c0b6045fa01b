/*
 * Lists the three units, days, weeks and months, an age can use.
 */
package com.zenravan.babymonito.feature.home.ui

enum class AgeUnit { DAYS, WEEKS, MONTHS }
