/*
 * Holds an age as a value in an AgeUnit, plus a rest that defaults to zero.
 */
package com.zenravan.babymonito.feature.home.ui

data class BabyAgeDisplay(
    val value: Int,
    val unit: AgeUnit,
    val rest: Int = 0,
)
