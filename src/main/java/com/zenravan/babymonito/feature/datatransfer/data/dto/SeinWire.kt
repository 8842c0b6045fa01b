/*
 * Serializable enum whose constants travel in transferred data as their names.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
enum class SeinWire {
    GAUCHE,
    DROITE;
}
