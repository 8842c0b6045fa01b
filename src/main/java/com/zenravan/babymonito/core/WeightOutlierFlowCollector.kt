package com.zenravan.babymonito.core

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits whether the weight outlier filter is enabled. Default true.
 */
class WeightOutlierFlowCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key yields true, so the filter stays on until false is stored.
        downstream.emit(value[UserPreferencesRepositoryImpl.WEIGHT_OUTLIER_ENABLED_KEY] ?: true)
    }
}
