/*
 * Built-in daily care kinds; CareKindSeed.seedIdFor maps each to a fixed seed id, so any new
 * constant needs its own branch there.
 */
package com.zenravan.babymonito.feature.dailycare.data

enum class DailyCareKind {
    VITAMIN_D,
    VITAMIN_K,
    CORD,
    EYES,
    NOSE,
}
