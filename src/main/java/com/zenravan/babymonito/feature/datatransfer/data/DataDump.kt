/*
 * Holds one full export snapshot: version numbers, export metadata, a list of export DTOs for each
 * record kind, and preferences as untyped JSON. The @Serializable annotation makes
 * kotlinx.serialization generate a serializer, so the dump reads and writes as a single JSON
 * object keyed by these property names.
 */
package com.zenravan.babymonito.feature.datatransfer.data

import com.zenravan.babymonito.feature.datatransfer.data.dto.BabyExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.CareKindExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.DailyCareExportDtoV2
import com.zenravan.babymonito.feature.datatransfer.data.dto.DiaperExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.FeedingExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.MedicationNoteExportDto
import com.zenravan.babymonito.feature.datatransfer.data.dto.WeightExportDto
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * No property has a default value, so decoding fails if any key is missing from the input.
 */
@Serializable
data class DataDump(
    val schemaVersion: Int,
    val exportFormatVersion: Int,
    val exportedAt: String,
    val babyName: String,
    val deviceLabel: String,
    val babies: List<BabyExportDto>,
    val feedings: List<FeedingExportDto>,
    val diapers: List<DiaperExportDto>,
    val weights: List<WeightExportDto>,
    val medicationNotes: List<MedicationNoteExportDto>,
    val careKinds: List<CareKindExportDto>,
    val dailyCares: List<DailyCareExportDtoV2>,
    val preferences: JsonObject,
)
