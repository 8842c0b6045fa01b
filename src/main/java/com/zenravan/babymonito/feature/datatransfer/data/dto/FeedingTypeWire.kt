/*
 * Serializable enum of the three feeding kinds, which kotlinx.serialization encodes by each
 * constant's name.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
enum class FeedingTypeWire { CHRONO, MANUAL, BOTTLE }
