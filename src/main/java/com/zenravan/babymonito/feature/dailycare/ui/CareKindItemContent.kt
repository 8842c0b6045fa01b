package com.zenravan.babymonito.feature.dailycare.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity

/**
 * Per-row content for the care kinds `LazyColumn`: renders a [CareKindRow]
 * for the kind at the given index, binding the callbacks to its id.
 */
internal class CareKindItemContent(
    private val items: List<CareKindEntity>,
    private val onToggleActive: (Long, Boolean) -> Unit,
    private val onToggleNotify: (Long, Boolean) -> Unit,
    private val onDeleteCustom: (Long) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) = with(scope) {
        // index must come from this same list's size; otherwise items[index] throws.
        val kind = items[index]
        // onToggleNotify already takes the id, so it is passed through as is; CareKindRow must
        // supply the id. The other two callbacks are bound to kind.id here.
        CareKindRow(
            entity = kind,
            onToggle = { isActive -> onToggleActive(kind.id, isActive) },
            onToggleNotify = onToggleNotify,
            onDelete = { onDeleteCustom(kind.id) },
        )
    }
}
