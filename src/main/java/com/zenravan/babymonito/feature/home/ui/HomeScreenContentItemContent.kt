package com.zenravan.babymonito.feature.home.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.zenravan.babymonito.ui.components.BabyEventItem
import com.zenravan.babymonito.ui.components.DaySeparator

import kotlin.NoWhenBranchMatchedException

/**
 * Draws one timeline row: a day separator for headers, an event item otherwise. lastEventIndices
 * holds list positions, not event ids.
 */
class HomeScreenContentItemContent(
	private val items: List<TimelineRow>,
	private val lastEventIndices: Set<Int>,
	private val onRequestDeleteEvent: (BabyEventTarget) -> Unit,
	private val onStartEditEvent: (BabyEvent) -> Unit
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = changed
        // With bits 6 unset, the state of scope is unknown, so it is compared: 4 means changed, 2
        // unchanged.
        if (changed and 6 == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        // Index uses bits 0x30 in the same way: 32 means changed, 16 unchanged.
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // The body runs unless the masked flags equal 146; otherwise the row is skipped.
        if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996, dirty, -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            // Throws if index is outside items.
            val row = items[index]
            composer.startReplaceGroup(1849389134)
            sourceInformation(composer, "CN(index,row):HomeScreen.kt#48oaj6")
            when (row) {
                is TimelineRow.Header -> {
                    composer.startReplaceGroup(-910173140)
                    sourceInformation(composer, "576@29556L25")
                    DaySeparator(row.section, null, false, composer, 0, 6)
                    composer.endReplaceGroup()
                }
                is TimelineRow.Event -> {
                    composer.startReplaceGroup(1849526711)
                    sourceInformation(composer, "583@30057L865,595@30978L27,580@29859L1241")
                    val event = row.event
                    // Only feedings, diapers and daily care entries can be edited.
                    val isEditable = event is BabyEvent.Feeding || event is BabyEvent.Diaper ||
                        event is BabyEvent.DailyCare
                    val isLastEvent = lastEventIndices.contains(index)
                    sourceInformationMarkerStart(composer, -910156268, "CC(remember):HomeScreen.kt#9igjgp")
                    // Rebuilt only when the callback or the event instance changes, so the row
                    // keeps the same delete lambda across recompositions.
                    val deleteInvalid = composer.changed(onRequestDeleteEvent) or composer.changedInstance(event)
                    var onDelete = composer.rememberedValue()
                    if (deleteInvalid || onDelete === Composer.Empty) {
                        onDelete = HomeScreenContentDeleteRequest(onRequestDeleteEvent, event)
                        composer.updateRememberedValue(onDelete)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val deleteAction = onDelete as () -> Unit
                    sourceInformationMarkerEnd(composer)
                    sourceInformationMarkerStart(composer, -910127634, "CC(remember):HomeScreen.kt#9igjgp")
                    // Same caching for edit; the lambda is created even for events that are not
                    // editable.
                    val editInvalid = composer.changed(onStartEditEvent) or composer.changedInstance(event)
                    var onEdit = composer.rememberedValue()
                    if (editInvalid || onEdit === Composer.Empty) {
                        onEdit = HomeScreenContentStartEdit(onStartEditEvent, event)
                        composer.updateRememberedValue(onEdit)
                    }
                    @Suppress("UNCHECKED_CAST")
                    val editAction = onEdit as () -> Unit
                    sourceInformationMarkerEnd(composer)
                    BabyEventItem(event, isLastEvent, deleteAction, editAction, null, isEditable, composer, 0, 16)
                    composer.endReplaceGroup()
                }
                else -> {
                    // The group is closed before throwing so start and end calls stay paired.
                    composer.startReplaceGroup(-910173611)
                    composer.endReplaceGroup()
                    throw NoWhenBranchMatchedException()
                }
            }
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Nothing changed, so this row's previous output is reused.
        composer.skipToGroupEnd()
    }
}
