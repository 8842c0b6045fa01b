/*
 * Renders one timeline row of the home list: headers become day separators, and events become
 * items wired to delete and edit actions. The delete and edit callables are remembered per
 * callback and event, so recompositions reuse the same instances while neither changes.
 */
package com.zenravan.babymonito.feature.home.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.zenravan.babymonito.ui.components.BabyEventItem
import com.zenravan.babymonito.ui.components.DaySeparator

@Composable
@Suppress("UnusedReceiverParameter")
fun LazyItemScope.HomeScreenContentItemContent(
    items: List<TimelineRow>,
    index: Int,
    lastEventIndices: Set<Int>,
    onRequestDeleteEvent: (BabyEventTarget) -> Unit,
    onStartEditEvent: (BabyEvent) -> Unit,
) {
    // The index must be within items, and the when covers both row kinds.
    when (val row = items[index]) {
        is TimelineRow.Header -> DaySeparator(row.section)
        is TimelineRow.Event -> {
            val event = row.event
            // Only feedings, diapers and daily care entries can be edited.
            val isEditable = event is BabyEvent.Feeding || event is BabyEvent.Diaper ||
                event is BabyEvent.DailyCare
            // lastEventIndices is matched by list position, so it must be built from this same
            // items list.
            val isLastEvent = lastEventIndices.contains(index)
            // A new delete request is built only when the callback or the event changes.
            val deleteAction = remember(onRequestDeleteEvent, event) {
                HomeScreenContentDeleteRequest(onRequestDeleteEvent, event)
            }
            val editAction = remember(onStartEditEvent, event) {
                HomeScreenContentStartEdit(onStartEditEvent, event)
            }
            BabyEventItem(event, isLastEvent, deleteAction, editAction, isEditable = isEditable)
        }
    }
}
