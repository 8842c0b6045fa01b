/*
 * Daily care kinds, serialized by constant name, so renaming a constant changes the exported data.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
enum class DailyCareKindWire {
    VITAMIN_D, VITAMIN_K, CORD, EYES, NOSE
}
