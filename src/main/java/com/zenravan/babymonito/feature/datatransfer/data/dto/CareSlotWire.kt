/*
 * Serializable enum whose two constants encode by default as their names.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
enum class CareSlotWire {
    MORNING,
    EVENING,
}
