package com.zenravan.babymonito.feature.feeding.data

import kotlinx.serialization.Serializable

/** Côté de sein. */
@Serializable
enum class Sein { GAUCHE, DROITE }
