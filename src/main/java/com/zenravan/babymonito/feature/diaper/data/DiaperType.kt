/*
 * Serializable kind of diaper contents: urine, stool, or both at once.
 */
package com.zenravan.babymonito.feature.diaper.data

import kotlinx.serialization.Serializable

@Serializable
enum class DiaperType { URINE, STOOL, BOTH }
