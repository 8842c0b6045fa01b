/*
 * Passes the id of the first baby in each emitted list to the inner collector, and passes null
 * when the list is empty.
 */
package com.zenravan.babymonito.feature.home.ui

import com.zenravan.babymonito.feature.baby.data.BabyEntity

import kotlinx.coroutines.flow.FlowCollector

private class FirstBabyIdCollector(private val innerCollector: FlowCollector<Long?>) : FlowCollector<List<BabyEntity>> {
    override suspend fun emit(value: List<BabyEntity>) {
        innerCollector.emit(value.firstOrNull()?.id)
    }
}
