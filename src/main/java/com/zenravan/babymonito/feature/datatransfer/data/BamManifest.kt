package com.zenravan.babymonito.feature.datatransfer.data

import kotlinx.serialization.Serializable

/**
 * Archive manifest.
 */
@Serializable
data class BamManifest(
    val appId: String,
    val appVersion: String,
    val schemaVersion: Int,
    val createdAt: String,
    val exportFormatVersion: Int,
)
