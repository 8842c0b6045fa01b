/*
 * Wraps an EventsData flow as a MergedData flow: each collect subscribes upstream and passes every
 * value through a MergedDataCollector.
 */
package com.zenravan.babymonito.feature.home.ui

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class MergedDataFlow(
    private val upstream: Flow<HomeViewModel.EventsData>,
    private val model: HomeViewModel,
) : Flow<HomeViewModel.MergedData> {
    override suspend fun collect(collector: FlowCollector<HomeViewModel.MergedData>) {
        upstream.collect(MergedDataCollector(collector, model))
    }
}
