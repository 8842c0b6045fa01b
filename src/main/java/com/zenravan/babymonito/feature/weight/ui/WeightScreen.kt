/*
 * Renders the weight tab from one WeightUiState read from WeightViewModel, choosing between a
 * blank loading view, a no-baby message, a missing-sex placeholder, or the chart with its
 * measurement list. Every user action is forwarded to the view model as a callback, and the screen
 * redraws from the next state it emits rather than keeping any local UI state. The add/edit,
 * delete-confirmation and outlier-explanation dialogs are drawn outside the Scaffold, each driven
 * by its own state flag, so more than one can appear if several flags are set together. One-shot
 * events arrive on a separate flow and become haptics or snackbars.
 */
package com.zenravan.babymonito.feature.weight.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.MonitorWeight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.weight.ui.components.OutlierIndicator
import com.zenravan.babymonito.feature.weight.ui.components.WeightChart
import com.zenravan.babymonito.feature.weight.ui.components.WeightChartLegend
import com.zenravan.babymonito.feature.weight.ui.components.WeightFormDialog
import com.zenravan.babymonito.feature.weight.ui.components.WeightSexUnknownPlaceholder
import com.zenravan.babymonito.feature.weight.ui.components.WeightSwipeToDismissItem

/**
 * Weight tab screen.
 *
 * Wires [WeightViewModel] to the percentile chart, legend, measurement list, and the dialogs.
 * The [viewModel] is built through [WeightViewModel.factory].
 */
@Composable
fun WeightScreen(
    onNavigateToSettings: () -> Unit,
    modifier: Modifier = Modifier,
    autoOpenDialog: Boolean = false,
    onAutoOpenConsumed: () -> Unit = {},
    viewModel: WeightViewModel =
        viewModel(
            factory = WeightViewModel.factory(LocalContext.current.applicationContext as BabyMonitoApplication),
        ),
) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, and the
    // delegate means every read of uiState below sees the latest value, so each new state
    // recomposes the parts that read it.
    val uiState: WeightUiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Read here during composition because the event collector runs inside a coroutine, where
    // composition locals cannot be read; this instance is handed to WeightUiEventCollector.
    val haptic = LocalHapticFeedback.current
    // remember keeps one SnackbarHostState across recompositions, and the same object feeds both
    // the Scaffold's SnackbarHost and the event collector, so snackbars requested by events show
    // in that host; a fresh instance per recomposition would drop a snackbar in flight.
    val snackbarHostState = remember { SnackbarHostState() }
    // Captured in composition for the same reason as haptic, then passed to
    // WeightUiEventCollector.
    val context = LocalContext.current

    // Keyed on the flag, so the effect reruns only when autoOpenDialog changes value, not on every
    // recomposition; a caller that leaves it true gets the dialog opened once per composition of
    // this screen.
    LaunchedEffect(autoOpenDialog) {
        // With false, whether initially or after the caller resets it, the effect does nothing.
        if (autoOpenDialog) {
            viewModel.onOpenDialog()
            // Runs after the open request, so the flag is reported consumed only once the view
            // model has been asked to open the dialog.
            onAutoOpenConsumed()
        }
    }

    // Collect one-shot events
    LaunchedEffect(viewModel) {
        // Keyed on the view model, so collection runs for as long as this screen stays composed
        // with the same instance. A new instance restarts it.
        // Haptics on Saved / Deleted, snackbar on ShowSnackbar. showSnackbar suspends until the
        // snackbar is dismissed, so later events wait in the collector until then.
        viewModel.events.collect(WeightUiEventCollector(haptic, snackbarHostState, context))
    }

    // The transparent container lets the parent's background show through, and zero content insets
    // mean innerPadding carries only the top bar's height, with no system bar insets applied here.
    Scaffold(
        modifier = modifier,
        topBar = ComposableSingletonsWeightScreenKt.topBar,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { viewModel.onOpenDialog() },
                content = ComposableSingletonsWeightScreenKt.addIcon,
            )
        },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
        ) {
            // Branches are tested in order, so loading wins over everything and the no-baby
            // message wins over the sex check; for example a state with isLoading and
            // hasNoActiveBaby both true shows nothing. The else branch uses let, so if activeBaby
            // is null while hasNoActiveBaby is false, the area also stays empty.
            when {
                // Loading
                uiState.isLoading -> {
                    // Show nothing while loading
                }

                // No active baby
                uiState.hasNoActiveBaby -> {
                    // Fills the content area and centres the message, kept 24 dp from the edges.
                    Box(
                        modifier =
                            Modifier
                                .fillMaxSize()
                                .padding(24.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Uses the muted onSurfaceVariant colour, the same as the empty-list
                        // message below.
                        Text(
                            text = stringResource(R.string.weight_no_active_baby),
                            style = MaterialTheme.typography.bodyLarge,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }

                // Active baby exists but sex is null
                uiState.activeBaby != null && uiState.activeBaby?.sex == null -> {
                    // The chart is not drawn in this case; the placeholder gets
                    // onNavigateToSettings, the same callback the outlier dialog's second button
                    // uses.
                    WeightSexUnknownPlaceholder(
                        onNavigateToSettings = onNavigateToSettings,
                        modifier = Modifier.fillMaxSize(),
                    )
                }

                // Active baby with sex set — chart + list
                else -> uiState.activeBaby?.let { activeBaby ->
                    Column {
                        // Outlier indicator strip — shown only when the measurements are outside the percentile
                        // band AND the outlier-indicateur preference is on.
                        if (uiState.outlierIndicatorEnabled && uiState.isOutsidePercentile) {
                            // A tap only calls onIndicatorClick; the explanation dialog at the
                            // bottom is shown from outlierExplanationOpen, so any link between the
                            // two runs through view model state.
                            OutlierIndicator(
                                onClick = { viewModel.onIndicatorClick() },
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = 16.dp, vertical = 8.dp),
                            )
                        }

                        // Percentile chart
                        WeightChart(
                            measurements = uiState.measurements,
                            baby = activeBaby,
                            chartProducer = viewModel.chartProducer,
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .height(280.dp)
                                    .padding(8.dp),
                        )

                        // Legend
                        WeightChartLegend(
                            modifier =
                                Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 4.dp),
                        )

                        // Measurement list with empty state
                        if (uiState.measurements.isEmpty()) {
                            // Replaces only the list; the chart and legend above are still drawn,
                            // with the empty measurements list.
                            Box(
                                modifier =
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(24.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Column(
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                ) {
                                    // A null contentDescription marks the icon as decorative, so
                                    // accessibility services read only the text below it.
                                    Icon(
                                        imageVector = Icons.Outlined.MonitorWeight,
                                        contentDescription = null,
                                        modifier = Modifier.height(48.dp),
                                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                    // Drawn directly under the icon in the centred column.
                                    Text(
                                        text = stringResource(R.string.weight_empty_first_time),
                                        style = MaterialTheme.typography.bodyLarge,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                            }
                        } else {
                            LazyColumn {
                                // Keying on the measurement id makes per-row state, such as swipe
                                // position, follow the measurement rather than its position, so
                                // deleting one row does not move that state onto its neighbour;
                                // ids must be unique or LazyColumn throws. With three
                                // measurements, only index 2 gets isLatest true, and every row
                                // receives the same isDeleting flag.
                                itemsIndexed(
                                    items = uiState.measurements,
                                    key = { _, item -> item.id },
                                ) { index, measurement ->
                                    // Same row as WeightItemContent: the last entry is the latest.
                                    WeightSwipeToDismissItem(
                                        item = measurement,
                                        isLatest = index == uiState.measurements.lastIndex,
                                        isDeleting = uiState.isDeleting,
                                        onRequestDelete = { viewModel.onRequestDelete(measurement.id) },
                                        onStartEdit = { viewModel.onStartEditWeight(measurement.id) },
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Add/Edit dialog
    if (uiState.dialogOpen) {
        // Also requires an active baby: if dialogOpen is set while activeBaby is null, nothing is
        // shown and the flag stays set until the view model clears it. The whole uiState is passed
        // so the form reads its own fields from it.
        uiState.activeBaby?.let { baby ->
            WeightFormDialog(
                state = uiState,
                baby = baby,
                onWeightChanged = viewModel::onWeightChanged,
                onDateChanged = viewModel::onDateChanged,
                onSave = viewModel::onSave,
                onDismiss = viewModel::onCloseDialog,
            )
        }
    }

    // Delete confirmation dialog
    if (uiState.pendingDeleteId != null) {
        // The id to delete stays in the view model, so the confirm button calls onConfirmDelete
        // with no argument. The button is disabled while isDeleting, so a second tap cannot start
        // another delete; tapping outside calls onCancelDelete, the same as the cancel button.
        AlertDialog(
            onDismissRequest = viewModel::onCancelDelete,
            confirmButton = {
                TextButton(
                    onClick = viewModel::onConfirmDelete,
                    enabled = !uiState.isDeleting,
                    content = ComposableSingletonsWeightScreenKt.deleteConfirmButton,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { viewModel.onCancelDelete() },
                    content = ComposableSingletonsWeightScreenKt.deleteCancelButton,
                )
            },
            title = ComposableSingletonsWeightScreenKt.deleteConfirmTitle,
            text = ComposableSingletonsWeightScreenKt.deleteConfirmMessage,
        )
    }

    // Outlier explanation dialog
    if (uiState.outlierExplanationOpen) {
        // Both buttons and an outside tap close the dialog through onCloseOutlierExplanation; the
        // second button closes it before calling onNavigateToSettings, so the flag is cleared
        // before navigation leaves this screen.
        AlertDialog(
            onDismissRequest = viewModel::onCloseOutlierExplanation,
            confirmButton = {
                TextButton(
                    onClick = { viewModel.onCloseOutlierExplanation() },
                    content = ComposableSingletonsWeightScreenKt.outlierDialogOkButton,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = {
                        viewModel.onCloseOutlierExplanation()
                        onNavigateToSettings()
                    },
                    content = ComposableSingletonsWeightScreenKt.outlierDialogDisableButton,
                )
            },
            title = ComposableSingletonsWeightScreenKt.outlierDialogTitle,
            text = ComposableSingletonsWeightScreenKt.outlierDialogMessage,
        )
    }
}
