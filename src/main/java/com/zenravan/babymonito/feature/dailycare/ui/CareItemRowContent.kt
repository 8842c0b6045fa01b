/*
 * Renders a lazy-list row by index. It wraps the item and the toggle callback in a remembered
 * action, so CareCheckRow receives the same callback object until either one changes.
 */
package com.zenravan.babymonito.feature.dailycare.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

class CareItemRowContent(
    private val items: List<CareItem>,
    private val onToggle: (CareItem) -> Unit
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        val item = items[index]
        // remember compares keys with equals, so a CareItem copy that differs in any field builds
        // a new action.
        val toggleAction = remember(onToggle, item) {
            CareItemToggleAction(onToggle = onToggle, item = item)
        }
        CareCheckRow(
            item = item,
            onToggle = toggleAction,
            modifier = Modifier.animateItem()
        )
    }
}
