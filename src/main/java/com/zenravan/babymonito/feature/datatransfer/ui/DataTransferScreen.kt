/*
 * Hosts the export and import flow for backup data. The entry composable collects view-model state
 * and one-off events, and keeps remembered dialog states that an event collector fills in. Each
 * dialog or sheet is shown while its state is non-null or true. Its callbacks clear that state
 * before calling the matching view-model method, so the next step arrives as a new event. The
 * content composable draws the two buttons and a progress bar. While this screen is composed, the
 * window is marked secure.
 */
package com.zenravan.babymonito.feature.datatransfer.ui

import android.app.Activity
import android.net.Uri
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.datatransfer.data.ImportMode
import com.zenravan.babymonito.feature.datatransfer.data.ImportPreview
import com.zenravan.babymonito.feature.datatransfer.data.ImportTallies
import com.zenravan.babymonito.feature.datatransfer.ui.components.ImportModeBottomSheet
import com.zenravan.babymonito.feature.datatransfer.ui.components.ImportPreviewDialog
import com.zenravan.babymonito.feature.datatransfer.ui.components.ImportReplaceConfirmDialog
import com.zenravan.babymonito.feature.datatransfer.ui.components.ImportSummarySheet
import com.zenravan.babymonito.feature.datatransfer.ui.components.PassphraseDialogMode
import com.zenravan.babymonito.feature.datatransfer.ui.components.PassphrasePromptDialog

/**
 * Entry composable for the data-transfer screen.
 *
 * Collects [DataTransferViewModel] state and events, hosts launchers and dialogs, and delegates
 * presentation to [DataTransferScreenContent].
 *
 * @param onBack Invoked when the user taps the back/navigate-up button.
 * @param onImportFinished Invoked with the import tallies once the import summary is closed
 *   during onboarding and at least one baby was imported or skipped.
 * @param fromOnboarding True when wired from the new-workspace onboarding flow:
 *   the export action is hidden and, after the import summary is closed, the result is
 *   delivered through [onImportFinished] (or a snackbar is shown when no baby was found).
 * @param modifier Modifier applied to the root [Scaffold].
 */
@Composable
fun DataTransferScreen(
    onBack: () -> Unit,
    onImportFinished: (ImportTallies) -> Unit,
    fromOnboarding: Boolean = false,
    modifier: Modifier = Modifier,
    viewModel: DataTransferViewModel =
        viewModel(factory = DataTransferViewModel.factory(LocalContext.current.applicationContext as BabyMonitoApplication)),
) {
    // Only isExporting and isImporting are read from this state; everything dialog-related arrives
    // through events instead.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Holds tallies waiting to be passed to onImportFinished. The summary's onClose only sets this
    // value, and the effect below makes the call once recomposition sees the change.
    val pendingPostSummaryNav = remember { mutableStateOf<ImportTallies?>(null) }
    LaunchedEffect(pendingPostSummaryNav.value) {
        val tallies = pendingPostSummaryNav.value
        if (tallies != null) {
            onImportFinished(tallies)
            // mutableStateOf compares values structurally by default, so resetting to null lets a
            // later import with equal tallies change the key and fire again.
            pendingPostSummaryNav.value = null
        }
    }
    // stringResource can only be called during composition, so the text is resolved here and
    // captured by the effect's coroutine.
    val noBabyMessage = stringResource(R.string.onboarding_import_no_baby)
    val pendingNoBabySnackbar = remember { mutableStateOf(false) }
    // showSnackbar suspends until the snackbar is dismissed or times out, so the flag goes back to
    // false only after it has gone. Setting it true again meanwhile changes nothing because it is
    // already true.
    LaunchedEffect(pendingNoBabySnackbar.value) {
        if (pendingNoBabySnackbar.value) {
            snackbarHostState.showSnackbar(noBabyMessage)
            pendingNoBabySnackbar.value = false
        }
    }

    // Prevent screenshots, screen recording, and task-switcher thumbnails.
    // FLAG_SECURE is set for the entire lifetime of this composable and cleared on disposal.
    DisposableEffect(Unit) {
        // If the context is not an Activity, the safe cast yields null and the flag is neither set
        // nor cleared.
        val window = (context as? Activity)?.window
        window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // The window captured at setup is the one cleared, so disposal undoes exactly what was
        // added.
        onDispose { window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE) }
    }

    // The contract gives a null Uri when the user cancels the picker, and that null goes to the
    // view model unchanged.
    val createDocumentLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/octet-stream")) { uri ->
            viewModel.onDocumentCreated(uri)
        }
    // The MIME types are supplied by whoever calls launch; this launcher and the one above are
    // handed to the event collector, which starts them.
    val openDocumentLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            viewModel.onDocumentSelected(uri)
        }

    // The states are handed to DataTransferEventCollector, which sets them from the events.
    val pendingExportUriState = remember { mutableStateOf<Uri?>(null) }
    // The delegate and the collector share one MutableState, so a dialog callback clearing it and
    // the collector setting it act on the same value.
    var pendingExportUri by pendingExportUriState
    val showImportPassphraseState = remember { mutableStateOf(false) }
    var showImportPassphrase by showImportPassphraseState
    val importPreviewState = remember { mutableStateOf<ImportPreview?>(null) }
    var importPreview by importPreviewState
    val importModeSheetForState = remember { mutableStateOf<ImportPreview?>(null) }
    var importModeSheetFor by importModeSheetForState
    val importReplaceConfirmForState = remember { mutableStateOf<ImportPreview?>(null) }
    var importReplaceConfirmFor by importReplaceConfirmForState
    val importSummaryState = remember { mutableStateOf<Pair<ImportMode, ImportTallies>?>(null) }
    var importSummary by importSummaryState
    // Unlike the states above it gets no local delegate; only the collector receives it.
    val importRescheduleWarningState = remember { mutableStateOf(false) }

    // Keyed on the view model, so collection starts once per view-model instance and is cancelled
    // when the screen leaves composition. The collector keeps the launchers and states from the
    // composition that started it.
    LaunchedEffect(viewModel) {
        viewModel.events.collect(
            DataTransferEventCollector(
                context = context,
                snackbarHostState = snackbarHostState,
                createDocumentLauncher = createDocumentLauncher,
                openDocumentLauncher = openDocumentLauncher,
                pendingExportUri = pendingExportUriState,
                showImportPassphrase = showImportPassphraseState,
                importPreview = importPreviewState,
                importModeSheetFor = importModeSheetForState,
                importReplaceConfirmFor = importReplaceConfirmForState,
                importRescheduleWarning = importRescheduleWarningState,
                importSummary = importSummaryState,
            ),
        )
    }

    // The Uri is captured by the lambda, so clearing the state to hide the dialog does not lose it
    // before onPassphraseConfirmed runs. Dismissing only hides the dialog and calls nothing on the
    // view model.
    pendingExportUri?.let { uri ->
        PassphrasePromptDialog(
            mode = PassphraseDialogMode.EXPORT,
            onConfirm = { passphrase ->
                pendingExportUri = null
                viewModel.onPassphraseConfirmed(uri, passphrase)
            },
            onDismiss = { pendingExportUri = null },
        )
    }

    // Unlike export, dismissing here also calls onImportDismissed, so the view model learns the
    // import was abandoned.
    if (showImportPassphrase) {
        PassphrasePromptDialog(
            mode = PassphraseDialogMode.IMPORT,
            onConfirm = { passphrase ->
                showImportPassphrase = false
                viewModel.onImportPassphraseConfirmed(passphrase)
            },
            onDismiss = {
                showImportPassphrase = false
                viewModel.onImportDismissed()
            },
        )
    }

    // Continue and dismiss both clear the preview first; the view model then decides what follows
    // via a new event.
    importPreview?.let { preview ->
        ImportPreviewDialog(
            preview = preview,
            onContinue = {
                importPreview = null
                viewModel.onImportPreviewContinue()
            },
            onDismiss = {
                importPreview = null
                viewModel.onImportDismissed()
            },
        )
    }

    // The preview only decides whether the sheet is visible; the sheet itself receives just the
    // chosen mode.
    importModeSheetFor?.let { _ ->
        ImportModeBottomSheet(
            onModeSelected = { mode ->
                importModeSheetFor = null
                viewModel.onImportModeChosen(mode)
            },
            onDismiss = {
                importModeSheetFor = null
                viewModel.onImportDismissed()
            },
        )
    }

    // The confirm dialog shows the counts of the preview it was opened for; cancelling abandons
    // the import the same way as the other dismissals.
    importReplaceConfirmFor?.let { preview ->
        ImportReplaceConfirmDialog(
            counts = preview.counts,
            onConfirmReplace = {
                importReplaceConfirmFor = null
                viewModel.onImportReplaceConfirmed()
            },
            onCancel = {
                importReplaceConfirmFor = null
                viewModel.onImportDismissed()
            },
        )
    }

    // The pair is destructured into the mode used and the resulting tallies. Closing always
    // notifies the view model; the onboarding branch then picks between two deferred effects.
    importSummary?.let { (mode, tallies) ->
        ImportSummarySheet(
            tallies = tallies,
            mode = mode,
            onClose = {
                importSummary = null
                viewModel.onImportSummaryClosed()
                if (fromOnboarding) {
                    // For example, 0 imported and 0 skipped queues the no-baby snackbar and stays
                    // here, while 0 imported and 2 skipped navigates on with those tallies.
                    // Outside onboarding neither happens.
                    if (tallies.babiesImported <= 0 && tallies.babiesSkipped <= 0) {
                        pendingNoBabySnackbar.value = true
                    } else {
                        pendingPostSummaryNav.value = tallies
                    }
                }
            },
        )
    }

    // During onboarding the export button and its description are hidden, leaving only import.
    DataTransferScreenContent(
        modifier = modifier,
        isExporting = state.isExporting,
        isImporting = state.isImporting,
        snackbarHostState = snackbarHostState,
        showExport = !fromOnboarding,
        onNavigateBack = onBack,
        onExportRequested = viewModel::onExportRequested,
        onImportRequested = viewModel::onImportRequested,
    )
}

/**
 * Stateless: takes plain flags and callbacks, so it can be shown with fixed values without a view
 * model.
 */
@Composable
fun DataTransferScreenContent(
    modifier: Modifier = Modifier,
    isExporting: Boolean,
    isImporting: Boolean,
    snackbarHostState: SnackbarHostState,
    showExport: Boolean = true,
    onNavigateBack: () -> Unit,
    onExportRequested: () -> Unit,
    onImportRequested: () -> Unit,
) {
    // The snackbar host here is the same one the event collector and the no-baby effect post to.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = ComposableSingletonsDataTransferScreen.titleText,
                navigationIcon = {
                    IconButton(onClick = onNavigateBack, content = ComposableSingletonsDataTransferScreen.navigateBackIcon)
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        val busy = isExporting || isImporting

        // busy is true while either operation runs, so both buttons are disabled together and a
        // second operation cannot be started meanwhile.
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // ── Export action (hidden under onboarding) ────────────────────────────────
            if (showExport) {
                // Resolved outside the semantics block because that block is not composable and
                // cannot call stringResource.
                val exportA11yDescription = stringResource(R.string.data_transfer_export_button_a11y)
                Button(
                    onClick = onExportRequested,
                    enabled = !busy,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .heightIn(min = 56.dp)
                            .semantics {
                                // Overrides what accessibility services read for the button,
                                // instead of its visible content.
                                contentDescription = exportA11yDescription
                            },
                    content = ComposableSingletonsDataTransferScreen.exportButtonContent,
                )

                Text(
                    text = stringResource(R.string.data_transfer_export_description),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )

                HorizontalDivider()
            }

            // ── Import action ─────────────────────────────────────────────────────────────────
            val importA11yDescription = stringResource(R.string.data_transfer_import_button_a11y)
            // Same size and busy rule as the export button.
            OutlinedButton(
                onClick = onImportRequested,
                enabled = !busy,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .semantics {
                            contentDescription = importA11yDescription
                        },
                content = ComposableSingletonsDataTransferScreen.importButtonContent,
            )

            Text(
                text = stringResource(R.string.data_transfer_import_description),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // If both flags are ever true at once, the tag reads export_progress, because
            // isExporting is checked first.
            if (busy) {
                LinearProgressIndicator(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .testTag(if (isExporting) "export_progress" else "import_progress"),
                )
            }
        }
    }
}
