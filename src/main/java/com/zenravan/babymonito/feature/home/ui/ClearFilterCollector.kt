/*
 * Clears the model's selected filter on every emission, whatever the emitted Long is, null
 * included.
 */
package com.zenravan.babymonito.feature.home.ui

import kotlinx.coroutines.flow.FlowCollector

private class ClearFilterCollector(private val model: HomeViewModel) : FlowCollector<Long?> {
    override suspend fun emit(value: Long?) {
        model.selectedFilter.value = null
    }
}
