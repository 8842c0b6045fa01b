/*
 * Draws the home screen and wires it to HomeViewModel. HomeScreen collects uiState and one-shot
 * events, refreshes the exact-alarm state on each resume, and hands remembered callbacks to the
 * stateless HomeScreenContent. HomeScreenContent lays out a LazyColumn of header, optional banner
 * and chrono card, hint, filters, empty text and the day-grouped timeline. It then overlays
 * dialogs picked from the state: disclaimer, delete confirmation, one edit dialog per event kind,
 * and the paused-session prompt. The private composables below render those parts from plain
 * values and send edits out only through their callbacks.
 */
package com.zenravan.babymonito.feature.home.ui

import android.app.AlarmManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.components.DateTimeField
import com.zenravan.babymonito.core.ui.components.FieldErrorText
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.diaper.ui.DiaperQuantityIconKind
import com.zenravan.babymonito.feature.diaper.ui.DiaperQuantityRow
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.feeding.ui.components.PausedSessionResumeDialog
import com.zenravan.babymonito.feature.feeding.ui.components.SeinCheckboxRow
import com.zenravan.babymonito.feature.feeding.ui.components.SeinOrder
import com.zenravan.babymonito.feature.home.ui.components.ExactAlarmsBanner
import com.zenravan.babymonito.feature.home.ui.components.FeedingDayCounter
import com.zenravan.babymonito.ui.components.DisclaimerDialog
import com.zenravan.babymonito.ui.components.NextFeedingHint
import com.zenravan.babymonito.ui.components.QuickAccessBubble
import com.zenravan.babymonito.ui.permissions.computeExactAlarmsState

import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.delay

/** Home screen: header, banners, filters and the day-grouped timeline. */
@Composable
fun HomeScreen(
    onSettings: () -> Unit,
    onFeedingChrono: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: HomeViewModel = viewModel(
        factory = HomeViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication,
        ),
    ),
) {
    // Lifecycle-aware collection. Everything drawn below reads from this one snapshot.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered so queued snackbars survive recomposition. The same host goes to the event
    // collector and to the content.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Passed to the event collector together with the snackbar host, the context and
    // onFeedingChrono.
    val haptic = LocalHapticFeedback.current

    // Keyed on the view model: one collector takes the one-shot events while the screen is shown.
    LaunchedEffect(viewModel) {
        // The collector is built once per view model, so it keeps the context and onFeedingChrono
        // it received at that time.
        viewModel.events.collect(HomeEventCollector(snackbarHostState, context, haptic, onFeedingChrono))
    }

    // On each resume, and when the stored snooze changes, the exact-alarm state is read again.
    // Adding the observer replays ON_RESUME when the screen is already resumed.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Read outside the effect and used as a key because the observer passes this captured value
    // on. A new snooze restarts the effect, and the re-added observer then reports the fresh value
    // at once.
    val snoozedUntilMs = uiState.exactAlarmBannerSnoozedUntilMs
    DisposableEffect(lifecycleOwner, viewModel, snoozedUntilMs) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                val alarmManager = context.getSystemService(AlarmManager::class.java)
                // The lambda answers true only on API 31 (S) or later, with an AlarmManager
                // present that can schedule exact alarms. Below S, the short-circuit keeps
                // canScheduleExactAlarms from being called.
                val state = computeExactAlarmsState(Build.VERSION.SDK_INT) {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager?.canScheduleExactAlarms() == true
                }
                // The view model receives the computed state, whether notifications are enabled
                // for the app, the captured snooze end and the current time, all read at this
                // resume.
                viewModel.refreshExactAlarmsState(
                    state,
                    NotificationManagerCompat.from(context).areNotificationsEnabled(),
                    snoozedUntilMs,
                    System.currentTimeMillis(),
                )
            }
        }
        // Registered each time the effect starts, which happens again whenever one of its three
        // keys changes.
        lifecycleOwner.lifecycle.addObserver(observer)
        // Returned as the effect's dispose result, built from the same owner and observer. It runs
        // when a key changes or the screen leaves the composition.
        HomeScreenObserverDisposable(lifecycleOwner, observer)
    }

    // Each callback is built inside remember(viewModel), so the same instance is passed on every
    // recomposition and a new one appears only with a new view model. The two exact-alarm lambdas
    // at the end are not remembered and are recreated on each recomposition.
    HomeScreenContent(
        uiState = uiState,
        modifier = modifier,
        snackbarHostState = snackbarHostState,
        onSettings = onSettings,
        onFeedingChrono = onFeedingChrono,
        onDisclaimerAcknowledged = remember(viewModel) { OnDisclaimerAcknowledgedReference(viewModel) },
        onToggleFilter = remember(viewModel) { OnToggleFilterReference(viewModel) },
        onRequestDeleteEvent = remember(viewModel) { OnRequestDeleteEventReference(viewModel) },
        onConfirmDelete = remember(viewModel) { OnConfirmDeleteReference(viewModel) },
        onCancelDelete = remember(viewModel) { OnCancelDeleteReference(viewModel) },
        onStartEditEvent = remember(viewModel) { HomeScreenStartEditEventFunction(viewModel) },
        onCancelEdit = remember(viewModel) { OnCancelEditReference(viewModel) },
        onSaveEdit = remember(viewModel) { OnSaveEditReference(viewModel) },
        onEditVolumeChanged = remember(viewModel) { OnEditVolumeChangedReference(viewModel) },
        onEditSeinChecked = remember(viewModel) { OnEditSeinCheckedReference(viewModel) },
        onEditDureeGaucheChanged = remember(viewModel) { OnEditDureeGaucheChangedReference(viewModel) },
        onEditDureeDroiteChanged = remember(viewModel) { OnEditDureeDroiteChangedReference(viewModel) },
        onEditDateSelected = remember(viewModel) { OnEditDateSelectedReference(viewModel) },
        onEditTimeSelected = remember(viewModel) { OnEditTimeSelectedReference(viewModel) },
        onResumeFeeding = remember(viewModel) { HomeScreenResumeFeedingFunction(viewModel) },
        onEditDiaperTypeSelected = remember(viewModel) { OnEditDiaperTypeSelectedReference(viewModel) },
        onEditDiaperUrineQuantitySelected = remember(viewModel) { OnEditDiaperUrineQuantitySelectedReference(viewModel) },
        onEditDiaperStoolQuantitySelected = remember(viewModel) { OnEditDiaperStoolQuantitySelectedReference(viewModel) },
        onEditDiaperDateSelected = remember(viewModel) { OnEditDiaperDateSelectedReference(viewModel) },
        onEditDiaperTimeSelected = remember(viewModel) { OnEditDiaperTimeSelectedReference(viewModel) },
        onEditCareTimeSelected = remember(viewModel) { OnEditCareTimeSelectedReference(viewModel) },
        onResumePausedSession = remember(viewModel) { OnResumePausedSessionReference(viewModel) },
        onEndPausedSession = remember(viewModel) { OnEndPausedSessionReference(viewModel) },
        onDismissPausedResumeDialog = remember(viewModel) { OnDismissPausedResumeDialogReference(viewModel) },
        onExactAlarmsActivate = {
            val alarmManager = context.getSystemService(AlarmManager::class.java)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager?.canScheduleExactAlarms() == false) {
                // Reached only on API 31 or later when the AlarmManager reports that exact alarms
                // are not allowed. The intent targets this app's package.
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets the launch work whether or not the context is an
                    // activity.
                    context.startActivity(
                        Intent(
                            Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                            Uri.fromParts("package", context.packageName, null),
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                    )
                } catch (e: ActivityNotFoundException) {
                    // With no screen to handle the request, the failure is only logged and the
                    // banner state is left unchanged.
                    Log.w("HomeScreen", "exact alarm settings not found", e)
                }
            } else {
                // Reached below API 31, when exact alarms are already allowed, or when no
                // AlarmManager was returned (the null-safe call then compares null with false).
                viewModel.onExactAlarmAlreadyGranted()
            }
        },
        onExactAlarmsDismiss = { viewModel.snoozeExactAlarmsBanner(System.currentTimeMillis()) },
    )
}

/** Stateless Home content, driven by [HomeUiState] and plain callbacks. */
@Composable
fun HomeScreenContent(
    uiState: HomeUiState,
    modifier: Modifier = Modifier,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    onSettings: () -> Unit = {},
    onFeedingChrono: () -> Unit = {},
    onDisclaimerAcknowledged: () -> Unit = {},
    onToggleFilter: (TimelineFilter) -> Unit = {},
    onRequestDeleteEvent: (BabyEventTarget) -> Unit = {},
    onConfirmDelete: () -> Unit = {},
    onCancelDelete: () -> Unit = {},
    onStartEditEvent: (BabyEvent) -> Unit = {},
    onCancelEdit: () -> Unit = {},
    onSaveEdit: () -> Unit = {},
    onEditVolumeChanged: (String) -> Unit = {},
    onEditSeinChecked: (Sein, Boolean) -> Unit = { _, _ -> },
    onEditDureeGaucheChanged: (String) -> Unit = {},
    onEditDureeDroiteChanged: (String) -> Unit = {},
    onEditDateSelected: (Long) -> Unit = {},
    onEditTimeSelected: (Int, Int) -> Unit = { _, _ -> },
    onResumeFeeding: (Long) -> Unit = {},
    onEditDiaperTypeSelected: (DiaperType) -> Unit = {},
    onEditDiaperUrineQuantitySelected: (Int) -> Unit = {},
    onEditDiaperStoolQuantitySelected: (Int) -> Unit = {},
    onEditDiaperDateSelected: (Long) -> Unit = {},
    onEditDiaperTimeSelected: (Int, Int) -> Unit = { _, _ -> },
    onEditCareTimeSelected: (Int, Int) -> Unit = { _, _ -> },
    onResumePausedSession: () -> Unit = {},
    onEndPausedSession: () -> Unit = {},
    onDismissPausedResumeDialog: () -> Unit = {},
    onExactAlarmsActivate: () -> Unit = {},
    onExactAlarmsDismiss: () -> Unit = {},
) {
    val rows = uiState.timelineRows
    // An event row is the last of its day when the next row is a header or the list ends.
    val lastEventIndices = remember(rows) {
        // Example: rows [Header, Event, Event, Header, Event] give {2, 4}. The set is recomputed
        // only when rows changes and is handed to each row's content.
        rows.indices.filter { i ->
            rows[i] is TimelineRow.Event && (i == rows.lastIndex || rows[i + 1] is TimelineRow.Header)
        }.toSet()
    }

    // The transparent container lets whatever is drawn behind the screen show through.
    Scaffold(
        modifier = modifier,
        containerColor = Color.Transparent,
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The fixed items come in this order. Each has its own string key, separate from the
            // timeline row keys.
            item(key = "header") {
                HomeHeader(uiState = uiState, onSettings = onSettings)
            }
            // The banner is added only for BannerVisibility.Visible.
            if (uiState.exactAlarmsBanner == BannerVisibility.Visible) {
                item(key = "exact_alarms_banner") {
                    ExactAlarmsBanner(onActivate = onExactAlarmsActivate, onDismiss = onExactAlarmsDismiss)
                }
            }
            // Present while any chrono exists, paused or running. Tapping it calls
            // onFeedingChrono.
            uiState.activeChrono?.let { chrono ->
                item(key = "active_chrono") {
                    ActiveChronoCard(chrono = chrono, onClick = onFeedingChrono)
                }
            }
            // Always present. What it shows depends on feedingHint.
            item(key = "feeding_hint") {
                NextFeedingHint(state = uiState.feedingHint)
            }
            item(key = "filters") {
                FilterBubbles(selected = uiState.selectedFilter, onToggleFilter = onToggleFilter)
            }
            when {
                // The first matching branch wins. With no events at all, the first-time text is
                // shown. When events exist but the filter hides them all, the filter text is
                // shown. Otherwise neither appears. The timeline rows are added after this in
                // every case.
                uiState.babyEventsUnfiltered.isEmpty() -> item(key = "empty") {
                    EmptyText(R.string.home_empty_first_time)
                }
                uiState.babyEvents.isEmpty() -> item(key = "filter_empty") {
                    EmptyText(R.string.home_filter_empty)
                }
            }
            // Keys carry the row type: ids of different event kinds collide.
            items(
                count = rows.size,
                key = HomeScreenContentKeyFunction(::timelineRowKey, rows),
                contentType = HomeScreenContentContentTypeFunction(rows),
            ) { index ->
                HomeScreenContentItemContent(rows, index, lastEventIndices, onRequestDeleteEvent, onStartEditEvent)
            }
            // Adds 88 dp of empty space after the last timeline row.
            item(key = "bottom_spacer") { Spacer(Modifier.height(88.dp)) }
        }
    }

    // The dialogs sit outside the Scaffold and each depends only on its own state field, so more
    // than one can be shown at once.
    if (uiState.disclaimerVisible) {
        DisclaimerDialog(
            onAcknowledge = onDisclaimerAcknowledged,
            acknowledging = uiState.disclaimerAcknowledging,
        )
    }

    // The dialog exists only while pendingDelete holds a target. Confirm and cancel take no
    // argument, so the target stays with the view model.
    uiState.pendingDelete?.let { target ->
        DeleteConfirmDialog(target = target, onConfirm = onConfirmDelete, onCancel = onCancelDelete)
    }

    // The dialog is picked by the kind of editingEvent. All three kinds share onSaveEdit and
    // onCancelEdit.
    when (val editing = uiState.editingEvent) {
        is EditEventState.Feeding -> EditFeedingDialog(
            state = editing.state,
            birthdateMs = uiState.birthdateMs,
            resumeVisible = uiState.feedingEditResumeVisible,
            onVolumeChanged = onEditVolumeChanged,
            onSeinChecked = onEditSeinChecked,
            onDureeGaucheChanged = onEditDureeGaucheChanged,
            onDureeDroiteChanged = onEditDureeDroiteChanged,
            onDateSelected = onEditDateSelected,
            onTimeSelected = onEditTimeSelected,
            onResume = onResumeFeeding,
            onSave = onSaveEdit,
            onCancel = onCancelEdit,
        )
        is EditEventState.Diaper -> EditDiaperDialog(
            state = editing.state,
            birthdateMs = uiState.birthdateMs,
            onTypeSelected = onEditDiaperTypeSelected,
            onUrineQuantitySelected = onEditDiaperUrineQuantitySelected,
            onStoolQuantitySelected = onEditDiaperStoolQuantitySelected,
            onDateSelected = onEditDiaperDateSelected,
            onTimeSelected = onEditDiaperTimeSelected,
            onSave = onSaveEdit,
            onCancel = onCancelEdit,
        )
        is EditEventState.DailyCare -> EditDailyCareTimeDialog(
            state = editing.state,
            onTimeSelected = onEditCareTimeSelected,
            onSave = onSaveEdit,
            onCancel = onCancelEdit,
        )
        // With no edit in progress, no dialog is shown.
        null -> Unit
    }

    // Read once into a local so that the null check on pausedAtTs and its use below refer to the
    // same chrono.
    val chrono = uiState.activeChrono
    // Both conditions are needed: the visibility flag and a chrono with a pause time. With the
    // flag set but no paused chrono, nothing is drawn.
    if (uiState.pausedResumeDialogVisible && chrono?.pausedAtTs != null) {
        PausedSessionResumeDialog(
            pausedAtTs = chrono.pausedAtTs,
            onResume = onResumePausedSession,
            onEndSession = onEndPausedSession,
            onDismiss = onDismissPausedResumeDialog,
        )
    }
}

/** Key of a timeline row: the day for headers, the event kind and id for events. */
private fun timelineRowKey(index: Int, row: Any?): Any = when (row) {
    is TimelineRow.Header -> "day_${row.section.date}"
    is TimelineRow.Event -> "${row.event::class.simpleName}_${row.event.id}"
    else -> index
}

/**
 * Greeting, baby name and age are stacked on the left, each shown only when present, with the
 * settings button on the right. The weighted column takes all the width the button leaves.
 */
@Composable
private fun HomeHeader(uiState: HomeUiState, onSettings: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        verticalAlignment = Alignment.Top,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            uiState.greetingRes?.let {
                Text(
                    text = stringResource(it),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            uiState.babyName?.let {
                Text(text = it, style = MaterialTheme.typography.headlineSmall)
            }
            uiState.babyAge?.let {
                Text(
                    text = ageText(it),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        IconButton(onClick = onSettings, content = HomeScreenSingletons.settingsIcon)
    }
}

/** Age as "3 weeks and 2 days"; the rest is days under weeks and weeks under months. */
@Composable
private fun ageText(age: BabyAgeDisplay): String {
    // pluralStringResource gets the count twice: once to pick the plural form, and once as the
    // format argument.
    val main = when (age.unit) {
        AgeUnit.DAYS -> pluralStringResource(R.plurals.home_age_days, age.value, age.value)
        AgeUnit.WEEKS -> pluralStringResource(R.plurals.home_age_weeks, age.value, age.value)
        AgeUnit.MONTHS -> pluralStringResource(R.plurals.home_age_months, age.value, age.value)
    }
    // A rest of zero or less drops the second part. Example: WEEKS 3 with rest 0 gives the weeks
    // text alone.
    if (age.rest <= 0) return main
    // The rest is counted in weeks under months and in days otherwise. Example: MONTHS 2 with rest
    // 1 gives the months text for 2 and the weeks text for 1, joined by home_age_with_rest.
    val rest = when (age.unit) {
        AgeUnit.MONTHS -> pluralStringResource(R.plurals.home_age_weeks, age.rest, age.rest)
        else -> pluralStringResource(R.plurals.home_age_days, age.rest, age.rest)
    }
    return stringResource(R.string.home_age_with_rest, main, rest)
}

/** Running (or paused) chrono card; the elapsed time ticks every second while running. */
@Composable
private fun ActiveChronoCard(chrono: ActiveChrono, onClick: () -> Unit) {
    // Starts at the time of first composition and is then refreshed by the ticking loop.
    var nowMs by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Restarted when the chrono pauses, resumes or starts a new segment. A paused chrono starts no
    // loop, so nowMs stays put.
    LaunchedEffect(chrono.isPaused, chrono.segmentStartMs) {
        while (!chrono.isPaused) {
            // The first update runs at once, before the first delay.
            nowMs = System.currentTimeMillis()
            delay(1_000L)
        }
    }
    // Only the current segment is live. Example: segmentStartMs 10_000, nowMs 75_000 and
    // partialActiveSeinMs 120_000 give 185_000 ms elapsed. If nowMs is still older than a fresh
    // segment start, the difference is clamped to 0 instead of going negative.
    val running = if (chrono.isPaused) 0L else (nowMs - chrono.segmentStartMs).coerceAtLeast(0L)
    // While paused, the counter shows only partialActiveSeinMs, frozen.
    FeedingDayCounter(
        elapsedMs = chrono.partialActiveSeinMs + running,
        activeSein = chrono.activeSein,
        onClick = onClick,
        isPaused = chrono.isPaused,
        partialInactiveSeinMs = chrono.partialInactiveSeinMs,
    )
}

/**
 * Shows three equal-width filter bubbles. A bubble is selected when it equals selected. A tap
 * always reports the bubble's own filter, and the caller decides what toggling means.
 */
@Composable
private fun FilterBubbles(selected: TimelineFilter?, onToggleFilter: (TimelineFilter) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = stringResource(R.string.home_section_filter),
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Painters are resolved during composition: two from drawables and one from a vector
            // icon through rememberVectorPainter.
            val bubbles = listOf(
                Triple(TimelineFilter.Feedings, R.string.home_bubble_feeding, painterResource(R.drawable.ic_breastfeeding_24)),
                Triple(TimelineFilter.Diapers, R.string.home_bubble_diaper, painterResource(R.drawable.ic_water_drops_24)),
                Triple(TimelineFilter.DailyCare, R.string.home_bubble_care, rememberVectorPainter(Icons.Outlined.FavoriteBorder)),
            )
            bubbles.forEach { (filter, labelRes, icon) ->
                val label = stringResource(labelRes)
                // The content description is the bubble's label formatted into
                // home_filter_bubble_cd_format.
                QuickAccessBubble(
                    label = label,
                    icon = icon,
                    contentDescription = stringResource(R.string.home_filter_bubble_cd_format, label),
                    onClick = { onToggleFilter(filter) },
                    modifier = Modifier.weight(1f),
                    selected = selected == filter,
                )
            }
        }
    }
}

/**
 * Full-width, padded message used for both empty-timeline cases.
 */
@Composable
private fun EmptyText(textRes: Int) {
    Text(
        text = stringResource(textRes),
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 32.dp),
        style = MaterialTheme.typography.bodyLarge,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Confirmation dialog whose title depends on the kind of target. The message and buttons are the
 * same for all kinds.
 */
@Composable
private fun DeleteConfirmDialog(target: BabyEventTarget, onConfirm: () -> Unit, onCancel: () -> Unit) {
    // The when has no else branch, so a new BabyEventTarget kind will not compile until it gets a
    // title here.
    val titleRes = when (target) {
        is BabyEventTarget.Feeding -> R.string.feeding_history_delete_confirm_title
        is BabyEventTarget.Diaper -> R.string.diaper_history_delete_confirm_title
        is BabyEventTarget.DailyCare -> R.string.daily_care_delete_confirm_title
        is BabyEventTarget.MedicationNote -> R.string.medication_note_delete_confirm_title
        is BabyEventTarget.Weight -> R.string.weight_history_delete_confirm_title
    }
    // Tapping outside or pressing back counts as cancel.
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(stringResource(titleRes)) },
        text = HomeScreenSingletons.deleteConfirmMessage,
        confirmButton = { TextButton(onClick = onConfirm, content = HomeScreenSingletons.deleteConfirmLabel) },
        dismissButton = { TextButton(onClick = onCancel, content = HomeScreenSingletons.deleteCancelLabel) },
    )
}

/**
 * Edit dialog for one feeding. It shows a volume field for bottle feedings and side rows for any
 * other type, then date and time and an optional resume button.
 */
@Composable
private fun EditFeedingDialog(
    state: FeedingEditState,
    birthdateMs: Long?,
    resumeVisible: Boolean,
    onVolumeChanged: (String) -> Unit,
    onSeinChecked: (Sein, Boolean) -> Unit,
    onDureeGaucheChanged: (String) -> Unit,
    onDureeDroiteChanged: (String) -> Unit,
    onDateSelected: (Long) -> Unit,
    onTimeSelected: (Int, Int) -> Unit,
    onResume: (Long) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(stringResource(R.string.feeding_history_edit_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Any type other than BOTTLE takes the side-rows branch.
                if (state.type == FeedingType.BOTTLE) {
                    // The number keyboard only shapes input. The value stays a string, and
                    // problems come back as volumeError.
                    OutlinedTextField(
                        value = state.volumeMl,
                        onValueChange = onVolumeChanged,
                        label = HomeScreenSingletons.volumeLabel,
                        placeholder = HomeScreenSingletons.volumePlaceholder,
                        isError = state.volumeError != null,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true,
                        enabled = !state.isSaving,
                    )
                    state.volumeError?.let { FieldErrorText(it) }
                } else {
                    val both = state.seinGaucheChecked && state.seinDroiteChecked
                    // Rows are always in GAUCHE then DROITE order.
                    listOf(Sein.GAUCHE, Sein.DROITE).forEach { sein ->
                        val isGauche = sein == Sein.GAUCHE
                        SeinCheckboxRow(
                            sein = sein,
                            checked = if (isGauche) state.seinGaucheChecked else state.seinDroiteChecked,
                            // With both sides checked, the starting side is numbered first.
                            order = if (both) {
                                // Unlike the manual form, a single checked side gets no badge
                                // here. Example: with both checked and seinDebut DROITE, DROITE is
                                // FIRST and GAUCHE is SECOND.
                                if (state.seinDebut == sein) SeinOrder.FIRST else SeinOrder.SECOND
                            } else {
                                null
                            },
                            dureeMinutes = if (isGauche) state.dureeGaucheMinutes else state.dureeDroiteMinutes,
                            dureeError = if (isGauche) state.dureeGaucheError else state.dureeDroiteError,
                            onCheckedChange = { onSeinChecked(sein, it) },
                            onDureeChanged = if (isGauche) onDureeGaucheChanged else onDureeDroiteChanged,
                            enabled = !state.isSaving,
                        )
                    }
                    // One selection error is shown under both rows.
                    state.seinSelectionError?.let { FieldErrorText(it) }
                }
                DateTimeField(
                    timestampMs = state.timestampMs,
                    onDateSelected = onDateSelected,
                    onTimeSelected = onTimeSelected,
                    enabled = !state.isSaving,
                    birthdateMs = birthdateMs,
                )
                state.timestampError?.let { FieldErrorText(it) }
                // The resume button passes the edited feeding's id to onResume and is disabled
                // while saving.
                if (resumeVisible) {
                    OutlinedButton(
                        onClick = { onResume(state.feedingId) },
                        enabled = !state.isSaving,
                        content = HomeScreenSingletons.resumeFeedingButtonContent,
                    )
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onSave, enabled = !state.isSaving, content = HomeScreenSingletons.saveLabel)
        },
        dismissButton = { TextButton(onClick = onCancel, content = HomeScreenSingletons.feedingEditCancelLabel) },
    )
}

/**
 * Edit dialog for one diaper: type segments, the quantity rows that match the type, then date and
 * time.
 */
@Composable
private fun EditDiaperDialog(
    state: DiaperEditState,
    birthdateMs: Long?,
    onTypeSelected: (DiaperType) -> Unit,
    onUrineQuantitySelected: (Int) -> Unit,
    onStoolQuantitySelected: (Int) -> Unit,
    onDateSelected: (Long) -> Unit,
    onTimeSelected: (Int, Int) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(stringResource(R.string.diaper_history_edit_title)) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Segments follow the DiaperType.entries order, which also sets each segment's
                // edge shape.
                val types = DiaperType.entries
                SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                    types.forEachIndexed { index, type ->
                        SegmentedButton(
                            selected = state.selectedType == type,
                            onClick = { onTypeSelected(type) },
                            shape = SegmentedButtonDefaults.itemShape(index, types.size),
                            enabled = !state.isSaving,
                        ) {
                            // The when covers every DiaperType without an else branch, so a new
                            // type needs a label here before it compiles.
                            Text(
                                stringResource(
                                    when (type) {
                                        DiaperType.URINE -> R.string.diaper_type_urine
                                        DiaperType.STOOL -> R.string.diaper_type_stool
                                        DiaperType.BOTH -> R.string.diaper_type_both
                                    },
                                ),
                            )
                        }
                    }
                }
                // URINE shows only the urine row and STOOL only the stool row. BOTH passes both
                // checks and shows the two rows.
                if (state.selectedType != DiaperType.STOOL) {
                    DiaperQuantityRow(
                        labelRes = R.string.diaper_form_urine_quantity_label,
                        a11yTemplateRes = R.string.diaper_form_urine_quantity_a11y,
                        iconKind = DiaperQuantityIconKind.URINE,
                        selected = state.urineQuantity,
                        onSelected = onUrineQuantitySelected,
                    )
                }
                if (state.selectedType != DiaperType.URINE) {
                    DiaperQuantityRow(
                        labelRes = R.string.diaper_form_stool_quantity_label,
                        a11yTemplateRes = R.string.diaper_form_stool_quantity_a11y,
                        iconKind = DiaperQuantityIconKind.STOOL,
                        selected = state.stoolQuantity,
                        onSelected = onStoolQuantitySelected,
                    )
                }
                // The birthdate is passed on to the date field as given.
                DateTimeField(
                    timestampMs = state.timestampMs,
                    onDateSelected = onDateSelected,
                    onTimeSelected = onTimeSelected,
                    enabled = !state.isSaving,
                    birthdateMs = birthdateMs,
                )
                state.timestampError?.let { FieldErrorText(it) }
            }
        },
        confirmButton = {
            TextButton(onClick = onSave, enabled = !state.isSaving, content = HomeScreenSingletons.saveLabel)
        },
        dismissButton = { TextButton(onClick = onCancel, content = HomeScreenSingletons.diaperEditCancelLabel) },
    )
}

/** Daily care edits only change the time of day; the picked time is applied on save. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun EditDailyCareTimeDialog(
    state: DailyCareEditState,
    onTimeSelected: (Int, Int) -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
) {
    // The start time is the local time of timestampMs in the device's default zone, recomputed
    // only when careId changes. Example: a timestamp at 07:30 local time gives hour 7 and minute
    // 30.
    val initial = remember(state.careId) {
        Instant.ofEpochMilli(state.timestampMs).atZone(ZoneId.systemDefault()).toLocalTime()
    }
    // The picker holds hour and minute itself. Nothing reaches the view model before Save, and
    // Cancel sends no time at all.
    val timeState = rememberTimePickerState(initialHour = initial.hour, initialMinute = initial.minute)
    // Save sends the picked time first and then calls onSave, so the view model has the new hour
    // and minute before it saves.
    AlertDialog(
        onDismissRequest = onCancel,
        title = { Text(stringResource(R.string.home_care_edit_time_dialog_title)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(stringResource(R.string.home_care_edit_time_dialog_subtitle))
                TimePicker(state = timeState)
            }
        },
        confirmButton = {
            TextButton(
                onClick = {
                    onTimeSelected(timeState.hour, timeState.minute)
                    onSave()
                },
                enabled = !state.isSaving,
                content = HomeScreenSingletons.saveLabel,
            )
        },
        dismissButton = { TextButton(onClick = onCancel, content = HomeScreenSingletons.careTimeCancelLabel) },
    )
}
