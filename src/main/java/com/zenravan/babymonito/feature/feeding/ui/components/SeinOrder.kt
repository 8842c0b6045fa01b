/*
 * Two values, FIRST and SECOND, for a sein's place in order.
 */
package com.zenravan.babymonito.feature.feeding.ui.components

enum class SeinOrder { FIRST, SECOND }
