/*
 * Turns a flow of baby lists into a flow of first-baby ids, subscribing to the source only when
 * collected and mapping through FirstBabyIdCollector.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.baby.data.BabyEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class FirstBabyIdFlow(private val source: Flow<List<BabyEntity>>) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        source.collect(FirstBabyIdCollector(collector))
    }
}
