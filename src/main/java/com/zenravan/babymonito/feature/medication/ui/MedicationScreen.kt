/*
 * Renders the medication screen from the view model's UI state as a day-grouped timeline, an
 * empty-state panel, an add button, a note editor dialog and a delete confirmation. State flows
 * one way: MedicationScreen collects uiState and passes its values down, while user actions go
 * back to view-model methods as callbacks. One-off events arrive on a separate events flow and
 * trigger haptic feedback or snackbars. MedicationTimeline works out which event rows close a day
 * so each item can draw itself as the last of its group. EmptyState shows a fixed icon with a
 * title and an optional subtitle.
 */
package com.zenravan.babymonito.feature.medication.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MedicalServices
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
import com.zenravan.babymonito.feature.home.ui.BabyEvent
import com.zenravan.babymonito.feature.home.ui.TimelineRow
import com.zenravan.babymonito.feature.medication.ui.components.MedicationNoteDialog
import com.zenravan.babymonito.ui.components.BabyEventItem
import com.zenravan.babymonito.ui.components.DaySeparator

/**
 * Medication screen — shows the active baby's timeline grouped under day
 * separators, with a dialog to add or edit a medication note and a
 * confirmation dialog for deletes.
 */
@Composable
fun MedicationScreen(
    modifier: Modifier = Modifier,
    viewModel: MedicationViewModel = viewModel(
        factory = MedicationViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication,
        ),
    ),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so the
    // screen stops observing updates while it is in the background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val haptic = LocalHapticFeedback.current
    // remember keeps one SnackbarHostState across recompositions, so a snackbar that is already
    // showing is not dropped when state changes.
    val snackbarHostState = remember { SnackbarHostState() }
    // The context is read here because getString is called inside the coroutine below, where
    // composition locals cannot be read.
    val context = LocalContext.current

    // The effect is keyed on the view model, so it starts one collector per instance and restarts
    // only when a different view model is supplied. showSnackbar suspends until the snackbar is
    // dismissed, so any later events wait behind it in order.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { uiEvent ->
            when (uiEvent) {
                is MedicationUiEvent.Saved -> haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                is MedicationUiEvent.Deleted -> haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                is MedicationUiEvent.ShowSnackbar -> snackbarHostState.showSnackbar(
                    context.getString(uiEvent.messageRes),
                )
            }
        }
    }

    Scaffold(
        modifier = modifier,
        // no top bar
        topBar = {},
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            // Hidden entirely (not disabled) when no baby is active; the
            // empty-state message below explains why.
            if (!state.hasNoActiveBaby) {
                // The button only asks the view model to open the dialog. The dialog appears once
                // the view model sets dialogOpen in state.
                FloatingActionButton(onClick = { viewModel.onOpenAddDialog() }) {
                    Icon(
                        Icons.Outlined.MedicalServices,
                        contentDescription = stringResource(R.string.medication_fab_add_cd),
                    )
                }
            }
        },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding),
            contentAlignment = Alignment.Center,
        ) {
            // Branch order matters. hasNoActiveBaby is checked first, so that message wins even
            // when the list is empty or loading. While loading with no rows, the else branch draws
            // an empty timeline instead of the empty message.
            when {
                // No active baby at all — neither the empty-timeline message nor
                // the FAB makes sense here.
                state.hasNoActiveBaby -> EmptyState(
                    titleRes = R.string.medication_no_active_baby,
                    subtitleRes = null,
                )
                // Empty timeline — only shown once loading has finished.
                state.isEmpty && !state.isLoading -> EmptyState(
                    titleRes = R.string.medication_empty_title,
                    subtitleRes = R.string.medication_empty_subtitle,
                )
                else -> MedicationTimeline(
                    timelineRows = state.timelineRows,
                    onDeleteRequested = viewModel::onRequestDelete,
                    onEdit = viewModel::onStartEditNote,
                )
            }
        }
    }

    // Dialog rendered as an overlay outside the Scaffold.
    if (state.dialogOpen) {
        // The dialog reads all its fields from the shared state. Each edit is passed straight to a
        // view-model method, so the dialog holds no copy of the note.
        MedicationNoteDialog(
            state = state,
            onLabelChanged = viewModel::onLabelChanged,
            onNotesChanged = viewModel::onNotesChanged,
            onDateSelected = viewModel::onDateSelected,
            onTimeSelected = viewModel::onTimeSelected,
            onSave = viewModel::onSaveNote,
            onDismiss = viewModel::onCloseDialog,
        )
    }

    // Confirmation dialog shown while a delete is pending.
    val pendingId = state.pendingDeleteId
    // The confirmation stays open as long as pendingDeleteId is non-null. Only the view model
    // closes it, by clearing that id.
    if (pendingId != null) {
        // While isDeleting is true, both buttons are disabled and outside taps or back presses are
        // ignored. This means the dialog cannot be closed or confirmed twice in the middle of a
        // delete.
        AlertDialog(
            onDismissRequest = { if (!state.isDeleting) viewModel.onCancelDelete() },
            confirmButton = {
                TextButton(
                    onClick = { viewModel.onConfirmDelete() },
                    enabled = !state.isDeleting,
                ) {
                    Text(text = stringResource(R.string.medication_note_delete_confirm_cta))
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { viewModel.onCancelDelete() },
                    enabled = !state.isDeleting,
                ) {
                    Text(text = stringResource(R.string.medication_note_cancel_cta))
                }
            },
            title = { Text(text = stringResource(R.string.medication_delete_confirm_title)) },
            text = { Text(text = stringResource(R.string.medication_delete_confirm_message)) },
        )
    }
}

/**
 * Draws the timeline rows in a lazy list, placing a day separator for each header and an editable
 * event item for each event. Edit and delete callbacks receive the event's id.
 */
@Composable
private fun MedicationTimeline(
    timelineRows: List<TimelineRow>,
    onDeleteRequested: (Long) -> Unit,
    onEdit: (Long) -> Unit,
) {
    // An event is the end of its day when the next row is a header or when there is no next row.
    // For example, rows [Header, Event, Event, Header, Event] give {2, 4}. Headers are never
    // added. The set is recomputed only when the row list changes.
    val endOfDayIndices = remember(timelineRows) {
        buildSet {
            timelineRows.forEachIndexed { index, row ->
                if (row is TimelineRow.Event &&
                    (timelineRows.getOrNull(index + 1) == null || timelineRows.getOrNull(index + 1) is TimelineRow.Header)
                ) add(index)
            }
        }
    }
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        // Lazy list keys must be unique across all rows. Medication notes use a different prefix
        // from other events, so a note and another event that share an id do not collide. Stable
        // keys also let items keep their state when rows move.
        itemsIndexed(
            items = timelineRows,
            key = { _, row ->
                when (row) {
                    is TimelineRow.Header -> "day-${row.section.date}"
                    is TimelineRow.Event -> when (val event = row.event) {
                        is BabyEvent.MedicationNote -> "mednote-${event.id}"
                        else -> "ev-${event.id}"
                    }
                }
            },
        ) { index, row ->
            when (row) {
                is TimelineRow.Header -> DaySeparator(row.section, Modifier, false)
                is TimelineRow.Event -> BabyEventItem(
                    event = row.event,
                    isLastItem = index in endOfDayIndices,
                    onDeleteRequested = { onDeleteRequested(row.event.id) },
                    onEditRequested = { onEdit(row.event.id) },
                    isEditable = true,
                )
            }
        }
    }
}

/**
 * Draws a centred icon, a title and, when subtitleRes is non-null, a smaller subtitle underneath.
 * The parent Box handles centring on the screen.
 */
@Composable
private fun EmptyState(
    titleRes: Int,
    subtitleRes: Int?,
) {
    Column(
        modifier = Modifier.padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon is decorative, so it has no content description. The title text carries the
        // meaning for accessibility.
        Icon(
            imageVector = Icons.Outlined.MedicalServices,
            contentDescription = null,
            modifier = Modifier.size(56.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = stringResource(titleRes),
            style = MaterialTheme.typography.titleMedium,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.padding(top = 12.dp),
        )
        // A subtitle is shown only when one is given; the no-active-baby case passes null and
        // shows just the title.
        if (subtitleRes != null) {
            Text(
                text = stringResource(subtitleRes),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}
