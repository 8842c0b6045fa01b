/*
 * Describes one daily-care row: its kind id, a resource or custom label, check state, optional
 * check event and time, and sort position.
 */
package com.zenravan.babymonito.feature.dailycare.ui

data class CareItem(
    val careKindId: Long,
    val labelRes: Int?,
    val customLabel: String?,
    val isCustom: Boolean,
    val isChecked: Boolean,
    val checkedEventId: Long? = null,
    val checkedAtMs: Long? = null,
    val sortOrder: Int
)
