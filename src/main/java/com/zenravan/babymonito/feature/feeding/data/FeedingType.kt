package com.zenravan.babymonito.feature.feeding.data

import kotlinx.serialization.Serializable

/** Type de repas. */
@Serializable
enum class FeedingType { CHRONO, MANUAL, BOTTLE }
