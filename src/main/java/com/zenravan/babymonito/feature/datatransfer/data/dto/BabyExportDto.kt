/*
 * Serializable baby record for data transfer; input without a sex field decodes with sex as null.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class BabyExportDto(
    val id: Long,
    val name: String,
    val birthdateMs: Long,
    val archived: Boolean,
    val sex: String? = null,
)
