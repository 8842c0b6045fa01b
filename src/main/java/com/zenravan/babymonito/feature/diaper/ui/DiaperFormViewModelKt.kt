package com.zenravan.babymonito.feature.diaper.ui

/**
 * SavedStateHandle keys; renaming one drops values saved under the old name.
 */
private const val KEY_SELECTED_TYPE = "selectedType"

private const val KEY_STOOL_QUANTITY = "stoolQuantity"

private const val KEY_TIMESTAMP_MS = "timestampMs"

private const val KEY_URINE_QUANTITY = "urineQuantity"
