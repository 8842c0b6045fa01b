package com.zenravan.babymonito.feature.baby.data

/**
 * Sesso del bimbo.
 *
 * Nullable al livello entity (vedi [BabyEntity.sex]).
 */
enum class BabySex {
    /**
     * Stored through RoomConverters. Null on the entity means not set.
     */
    MALE,
    FEMALE
}
