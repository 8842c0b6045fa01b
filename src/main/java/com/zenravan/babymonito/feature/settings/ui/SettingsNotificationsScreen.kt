/*
 * Shows and edits notification settings. The stateful screen collects
 * SettingsNotificationsUiState, checks on each resume whether notifications are enabled and
 * whether exact alarms can be scheduled, and reports both to refreshNotificationsStatus; the view
 * model's notificationsStatus then comes back to drive the status line. The stateless content
 * renders that line, a reminder-time row that opens a 24-hour picker dialog, a daily-care category
 * toggle and two buttons that leave for system settings pages. Every edit goes out through a
 * callback, and the shown values change only when uiState does. Snackbar events are collected for
 * as long as the screen is composed.
 */
package com.zenravan.babymonito.feature.settings.ui

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.core.util.formatPattern
import com.zenravan.babymonito.feature.notification.ExactAlarmsState
import com.zenravan.babymonito.ui.permissions.computeExactAlarmsState
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import java.time.LocalTime

/**
 * The "Notifications" sub-screen: permission status, care-reminder time, daily-care category and
 * shortcuts to the system's notification and exact-alarm settings.
 */
@Composable
fun SettingsNotificationsScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: NotificationsSettingsViewModel = viewModel(
        factory = NotificationsSettingsViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication,
        ),
    ),
) {
    // Collected only while the lifecycle is at least STARTED.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered across recompositions and passed down, so it replaces the content's default host.
    val snackbarHostState = remember { SnackbarHostState() }
    // The same context starts the settings activities and queries the alarm and notification
    // services.
    val context = LocalContext.current
    // Read here so the observer below is attached to the lifecycle that hosts this composable.
    val lifecycleOwner = LocalLifecycleOwner.current

    // The collector receives the snackbar host and the context. The effect restarts only if the
    // view model instance changes.
    LaunchedEffect(viewModel) {
        viewModel.events.collect(SettingsNotificationsSnackbarCollector(snackbarHostState, context))
    }

    // Re-reads both permissions on every resume, so coming back from the system settings updates
    // the status row. ON_RESUME is also replayed when the observer is added to a resumed owner.
    DisposableEffect(lifecycleOwner, viewModel) {
        // Any exact-alarm state other than DeniedDegraded counts here as able to schedule exact
        // alarms.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // areNotificationsEnabled reads the app-level notification setting through the
                // compat wrapper at the moment of each resume.
                viewModel.refreshNotificationsStatus(
                    canScheduleExact = exactAlarmsState(context) != ExactAlarmsState.DeniedDegraded,
                    areNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled(),
                )
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The value returned here is the DisposableEffectResult that Compose runs when a key
        // changes or the screen leaves composition, before any replacement observer is added.
        SettingsNotificationsObserverDisposable(lifecycleOwner, observer)
    }

    // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an Activity.
    // EXTRA_APP_PACKAGE points the notification settings page at this app.
    SettingsNotificationsContent(
        uiState = uiState,
        onBack = onBack,
        onCareReminderTimeChange = viewModel::onCareReminderTimeChange,
        onOpenSystemSettings = {
            context.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        },
        onOpenExactAlarmSettings = {
            // Only a denied state has a system page to open; otherwise the user is told it is
            // already allowed.
            if (exactAlarmsState(context) == ExactAlarmsState.DeniedDegraded) {
                // The package: URI opens this app's own exact-alarm entry rather than the general
                // list.
                context.startActivity(
                    Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:${context.packageName}"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            } else {
                // No activity is started on this branch; the view model reports the
                // already-allowed case.
                viewModel.onExactAlarmAlreadyGranted()
            }
        },
        onNotificationsCategoryDailyCareToggle = viewModel::onNotificationsCategoryDailyCareToggle,
        modifier = modifier,
        snackbarHostState = snackbarHostState,
    )
}

/** Exact-alarm state of this device; canScheduleExactAlarms is only called from API 31. */
private fun exactAlarmsState(context: Context): ExactAlarmsState =
    computeExactAlarmsState(Build.VERSION.SDK_INT) {
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()
    }

/** Stateless content, also used by the preview. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsNotificationsContent(
    uiState: SettingsNotificationsUiState,
    onBack: () -> Unit,
    onCareReminderTimeChange: (Int, Int) -> Unit,
    onOpenSystemSettings: () -> Unit,
    onOpenExactAlarmSettings: () -> Unit,
    onNotificationsCategoryDailyCareToggle: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
) {
    // rememberSaveable keeps the dialog open across configuration changes such as rotation.
    var showTimePicker by rememberSaveable { mutableStateOf(false) }
    // The locale comes from rememberContentLocale, so the time is formatted for the locale used by
    // the content.
    val locale = rememberContentLocale()
    // LocalTime.of throws DateTimeException unless the hour is 0..23 and the minute is 0..59. A
    // stored 7 h 5 min is formatted as "07:05".
    val reminderTime = formatPattern(
        LocalTime.of(uiState.careReminderHour, uiState.careReminderMinute),
        "HH:mm",
        locale,
    )

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = ComposableSingletons.titleText,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletons.navigateBackIcon)
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Hidden until the first refresh; then the first failing check wins.
            val statusRes = when (uiState.notificationsStatus) {
                // Each status maps to a message resource; Hidden maps to null, so no text is
                // composed at all.
                NotificationsStatus.Ok -> R.string.settings_notifications_status_ok
                NotificationsStatus.PostNotificationsDenied -> R.string.settings_notifications_status_post_notifications_denied
                NotificationsStatus.InexactAlarms -> R.string.settings_notifications_status_inexact_alarms
                NotificationsStatus.Hidden -> null
            }
            if (statusRes != null) {
                // Only Ok uses the muted variant colour; every other status is drawn in the error
                // colour.
                Text(
                    text = stringResource(statusRes),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (uiState.notificationsStatus == NotificationsStatus.Ok) {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    } else {
                        MaterialTheme.colorScheme.error
                    },
                )
            }
            // Tapping anywhere on the row opens the picker by setting showTimePicker. The
            // supporting text shows the formatted time from uiState.
            ListItem(
                headlineContent = { Text(stringResource(R.string.daily_care_reminder_label)) },
                modifier = Modifier.clickable(role = Role.Button) { showTimePicker = true },
                supportingContent = {
                    Text(stringResource(R.string.settings_care_reminder_time_format, reminderTime))
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
            // The whole row toggles; the switch itself has no click handler.
            ListItem(
                headlineContent = { Text(stringResource(R.string.notifications_category_daily_care_label)) },
                modifier = Modifier.toggleable(
                    value = uiState.notificationsCategoryDailyCareEnabled,
                    role = Role.Switch,
                    onValueChange = onNotificationsCategoryDailyCareToggle,
                ),
                trailingContent = {
                    Switch(checked = uiState.notificationsCategoryDailyCareEnabled, onCheckedChange = null)
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
            // Both buttons only forward to callbacks, so the stateless content never starts
            // activities itself and the preview can pass no-ops.
            OutlinedButton(
                onClick = onOpenSystemSettings,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletons.openSystemSettingsLabel,
            )
            OutlinedButton(
                onClick = onOpenExactAlarmSettings,
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletons.exactAlarmsSettingsLabel,
            )
        }
    }

    // The picker state is created inside this if, so it leaves composition when the dialog closes,
    // and the next opening starts again from the stored hour and minute.
    if (showTimePicker) {
        // Always 24-hour, like the other time pickers of the app.
        val timeState = rememberTimePickerState(
            initialHour = uiState.careReminderHour,
            initialMinute = uiState.careReminderMinute,
            is24Hour = true,
        )
        // Dismissing by tapping outside or pressing back closes the dialog without saving.
        BasicAlertDialog(onDismissRequest = { showTimePicker = false }) {
            Surface(
                shape = MaterialTheme.shapes.extraLarge,
                tonalElevation = 6.dp,
            ) {
                Column(modifier = Modifier.padding(24.dp)) {
                    TimePicker(state = timeState)
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancel only hides the dialog; nothing is sent to the view model.
                        TextButton(
                            onClick = { showTimePicker = false },
                            content = ComposableSingletons.cancelLabel,
                        )
                        // The dialog closes before the pick is reported. A picker set to 21:30
                        // calls onCareReminderTimeChange(21, 30), and the row shows the new time
                        // only after uiState carries it.
                        TextButton(
                            onClick = {
                                showTimePicker = false
                                onCareReminderTimeChange(timeState.hour, timeState.minute)
                            },
                            content = ComposableSingletons.okLabel,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders the content lambda in the default theme, with no view model involved.
 */
@Preview(showBackground = true)
@Composable
private fun SettingsNotificationsContentPreview() {
    BabyMonitoTheme(content = ComposableSingletons.previewContent)
}
