/*
 * Collects DailyCareUiEvent values and shows each ShowSnackbar message, resolved from its string
 * resource through the Context.
 */
package com.zenravan.babymonito.feature.dailycare.ui

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

internal class SnackbarEventCollector(
    private val snackbarHostState: SnackbarHostState,
    private val context: Context
) : FlowCollector<DailyCareUiEvent> {
    override suspend fun emit(event: DailyCareUiEvent) {
        when (event) {
            is DailyCareUiEvent.ShowSnackbar -> {
                // showSnackbar suspends until the snackbar is dismissed, so collecting the next
                // event waits until then.
                snackbarHostState.showSnackbar(context.getString(event.messageRes))
            }
        }
    }
}
