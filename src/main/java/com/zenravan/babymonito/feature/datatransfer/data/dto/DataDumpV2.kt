/*
 * Holds one complete data export for kotlinx.serialization: version, time and label fields, one
 * list per record kind, and preferences kept as untyped JSON.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * None of the properties has a default, so decoding fails unless every key is present in the input
 * JSON.
 */
@Serializable
data class DataDumpV2(
    val schemaVersion: Int,
    val exportFormatVersion: Int,
    val exportedAt: String,
    val babyName: String,
    val deviceLabel: String,
    val babies: List<BabyExportDto>,
    val feedings: List<FeedingExportDto>,
    val diapers: List<DiaperExportDto>,
    val weights: List<WeightExportDto>,
    val medications: List<MedicationExportDtoV2>,
    val medicationIntakes: List<MedicationIntakeExportDtoV2>,
    val careKinds: List<CareKindExportDto>,
    val dailyCares: List<DailyCareExportDtoV2>,
    val preferences: JsonObject,
)
