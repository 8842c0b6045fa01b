/*
 * Renders one row of a lazy weight list. For a given index, it looks up the entity and reads two
 * flags from the current UI state: whether the row is the latest one and whether a delete is in
 * progress. It passes these, together with cached delete and edit callbacks, to
 * WeightSwipeToDismissItem.
 */
package com.zenravan.babymonito.feature.weight.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import com.zenravan.babymonito.feature.weight.ui.components.WeightSwipeToDismissItem

class WeightItemContent(
    private val items: List<WeightEntity>,
    private val viewModel: WeightViewModel,
    private val state: State<WeightUiState>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Only the index equal to the last index of the state's measurements counts as latest;
        // with five measurements, only index 4 does.
        val isLatest = index == state.value.measurements.lastIndex
        val isDeleting = state.value.isDeleting
        // The remember keys mean each callback is rebuilt only when the view model or item
        // changes.
        val requestDeleteAction = remember(viewModel, item) { WeightRequestDeleteAction(viewModel, item) }
        val startEditAction = remember(viewModel, item) { WeightStartEditAction(viewModel, item) }
        WeightSwipeToDismissItem(
            item,
            isLatest,
            isDeleting,
            requestDeleteAction,
            startEditAction,
        )
    }
}
