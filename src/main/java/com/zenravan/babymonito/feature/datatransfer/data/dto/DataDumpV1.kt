/*
 * Models one whole data export as a single serializable record: two version numbers, exportedAt
 * and label strings, one list per record kind, and preferences kept as raw JSON.
 */
package com.zenravan.babymonito.feature.datatransfer.data.dto

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * No property has a default, so decoding fails unless every field is present.
 */
@Serializable
data class DataDumpV1(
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
    val dailyCares: List<DailyCareExportDtoV1>,
    val preferences: JsonObject
)
