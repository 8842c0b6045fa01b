package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

/**
 * DTO d'un change (urine / selle / les deux).
 *
 * Les quantités `urineQuantity` / `stoolQuantity` sont optionnelles ; les clés
 * sont omises du JSON quand elles valent `null`.
 */
@Serializable
data class DiaperExportDto(
    val id: Long,
    val babyId: Long,
    val occurredAtMs: Long,
    val type: DiaperTypeWire,
    val urineQuantity: Int? = null,
    val stoolQuantity: Int? = null,
)
