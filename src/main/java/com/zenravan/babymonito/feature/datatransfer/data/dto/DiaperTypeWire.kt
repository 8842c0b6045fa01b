package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

/**
 * Étiquette wire des types de change.
 *
 * kotlinx-serialization sérialise par `name` — ne renommer/supprimer une
 * valeur qu'avec une migration de schéma.
 */
@Serializable
enum class DiaperTypeWire { URINE, STOOL, BOTH }
