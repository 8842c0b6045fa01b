/*
 * Holds one built-in care kind from CareKindCatalog and its default settings.
 */
package com.zenravan.babymonito.feature.dailycare.data

data class CareKindCatalogEntry(
    val id: Long,
    val labelResId: Int,
    val defaultActive: Boolean,
    val sortOrder: Int,
)
