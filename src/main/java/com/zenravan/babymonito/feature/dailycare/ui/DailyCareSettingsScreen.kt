/*
 * Renders the settings screen for daily care kinds. The stateful root gets its ViewModel from a
 * factory built with the application object and collects its UI state with the lifecycle. While
 * the screen is at least STARTED, it also hands ViewModel events to
 * collectDailyCareSettingsEvents, together with a shared snackbar host and the context. It then
 * passes the state and ViewModel method references to a stateless content composable. That
 * composable lists one row per kind, each with an activation switch, a notification bell and, for
 * user-added kinds, a delete button. It opens an add dialog whenever the state asks for it, and
 * two previews render it with fixed data in light and dark themes.
 */
package com.zenravan.babymonito.feature.dailycare.ui

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.outlined.NotificationsOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.feature.dailycare.data.CareKindEntity
import com.zenravan.babymonito.feature.dailycare.data.CareKindSeed
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode
import com.zenravan.babymonito.R
import kotlinx.coroutines.delay

/**
 * Écran racine du panneau "Soins journaliers". Stateful : porte le ViewModel et délègue le
 * rendu à [DailyCareSettingsScreenContent].
 */
@Composable
fun DailyCareSettingsScreen(
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DailyCareSettingsViewModel = viewModel(
        factory = DailyCareSettingsViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication
        )
    ),
) {
    // collectAsStateWithLifecycle collects the flow only while the lifecycle is at least STARTED,
    // so the screen does not consume updates while it is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The remembered instance survives recomposition, so the event collector below and the
    // Scaffold's SnackbarHost always share the same host.
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on viewModel and lifecycleOwner, the effect restarts only if either changes.
    // repeatOnLifecycle cancels the collection when the lifecycle drops below STARTED and starts
    // it again on return, so events are not handled while the screen is stopped.
    LaunchedEffect(viewModel, lifecycleOwner) {
        lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            collectDailyCareSettingsEvents(
                viewModel = viewModel,
                snackbarHostState = snackbarHostState,
                context = context,
            )
        }
    }

    // Passing method references keeps the content composable free of ViewModel types, which lets
    // the previews call it with no-op lambdas.
    DailyCareSettingsScreenContent(
        state = uiState,
        onNavigateBack = onNavigateBack,
        onToggleActive = viewModel::onToggleActive,
        onToggleNotify = viewModel::onToggleNotify,
        onDeleteCustom = viewModel::onDeleteCustom,
        onShowAddDialog = viewModel::onShowAddDialog,
        onDismissAddDialog = viewModel::onDismissAddDialog,
        onAddDialogLabelChange = viewModel::onAddDialogLabelChange,
        onConfirmAddCustom = viewModel::onConfirmAddCustom,
        snackbarHostState = snackbarHostState,
        modifier = modifier,
    )
}

/** Stateless, utilisé aussi par les previews. */
@Composable
@Suppress("LongParameterList")
private fun DailyCareSettingsScreenContent(
    state: DailyCareSettingsUiState,
    onNavigateBack: () -> Unit,
    onToggleActive: (Long, Boolean) -> Unit,
    onToggleNotify: (Long, Boolean) -> Unit,
    onDeleteCustom: (Long) -> Unit,
    onShowAddDialog: () -> Unit,
    onDismissAddDialog: () -> Unit,
    onAddDialogLabelChange: (String) -> Unit,
    onConfirmAddCustom: () -> Unit,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    modifier: Modifier = Modifier,
) {
    // The transparent container colour lets whatever is drawn behind the Scaffold show through
    // instead of the theme surface.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { DailyCareSettingsTitle() },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) { BackNavigationIcon() }
                },
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            FloatingActionButton(onClick = onShowAddDialog) { AddFabIcon() }
        },
        containerColor = Color.Transparent,
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Keying items on id lets Compose keep each row's identity when kinds are
                // reordered or removed. LazyColumn rejects duplicate keys, so ids in state.kinds
                // must be unique.
                items(state.kinds, key = { it.id }) { kind ->
                    CareKindRow(
                        entity = kind,
                        onToggle = { onToggleActive(kind.id, it) },
                        onToggleNotify = onToggleNotify,
                        onDelete = { onDeleteCustom(kind.id) },
                    )
                }
                // The footer is appended after the last kind and is still shown when the list is
                // empty.
                item { ListFooter() }
            }
        }
    }

    // The dialog sits outside the Scaffold because AlertDialog opens in its own window. It is
    // shown and hidden only through state.addDialogVisible.
    if (state.addDialogVisible) {
        AddCustomDialog(
            label = state.addDialogLabel,
            errorRes = state.addDialogError,
            isAdding = state.isAdding,
            onLabelChange = onAddDialogLabelChange,
            onConfirm = onConfirmAddCustom,
            onDismiss = onDismissAddDialog,
        )
    }
}

/**
 * Une ligne de soin :
 *  • [Switch] (dans un sous-conteneur toggleable, sémantique Modifier.toggleable unifiée)
 *    = activation ;
 *  • [IconToggleButton] cloche (frère, NON imbriqué dans le toggleable) = notification ;
 *  • et, pour un soin ajouté par l'utilisateur, un [IconButton] corbeille (suppression).
 * Le libellé s'estompe (alpha) pour un soin inactif.
 */
@Composable
internal fun CareKindRow(
    entity: CareKindEntity,
    onToggle: (Boolean) -> Unit,
    onToggleNotify: (Long, Boolean) -> Unit,
    onDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The label is resolved in order: the user's custom label first, then the seed string resource
    // for this id when one exists, and finally a generic unknown-kind string. In the preview, id 6
    // shows "Tétine", while ids 1 to 5 fall through to the seed lookup.
    val label = entity.customLabel
        ?: CareKindSeed.labelResFor(entity.id)?.let { stringResource(it) }
        ?: stringResource(R.string.daily_care_settings_unknown_kind)

    // The 56 dp minimum height keeps rows at a comfortable touch size, even when the label is a
    // single short line.
    Row(
        modifier = modifier.fillMaxWidth().heightIn(min = 56.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Sous-conteneur toggleable : tap n'importe où = bascule du Switch.
        // La cloche, soeur, NE participe pas à ce toggleable.
        Row(
            modifier = Modifier
                .weight(1f)
                .toggleable(
                    value = entity.isActive,
                    role = Role.Switch,
                    onValueChange = onToggle,
                )
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight makes the label take the remaining width, which pins the Switch to the
            // end and lets long labels ellipsize after two lines. The label is faded only for
            // inactive kinds.
            Text(
                text = label,
                modifier = Modifier
                    .weight(1f)
                    .then(if (!entity.isActive) Modifier.alpha(0.55f) else Modifier),
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodyLarge,
            )
            // With a null onCheckedChange, the Switch is display-only. Taps are handled once by
            // the parent toggleable, which avoids a double toggle and a second accessibility node.
            Switch(checked = entity.isActive, onCheckedChange = null)
        }

        // Toggle notification, frère du toggleable (jamais dans son sous-arbre).
        // Désactivé quand le soin est inactif.
        IconToggleButton(
            checked = entity.notifyEnabled,
            onCheckedChange = { onToggleNotify(entity.id, it) },
            enabled = entity.isActive,
        ) {
            // The icon and its content description follow notifyEnabled, not isActive. A disabled
            // bell on an inactive kind therefore still shows the stored notification setting.
            Icon(
                imageVector = if (entity.notifyEnabled) {
                    Icons.Filled.Notifications
                } else {
                    Icons.Outlined.NotificationsOff
                },
                contentDescription = stringResource(
                    if (entity.notifyEnabled) {
                        R.string.daily_care_notify_toggle_on
                    } else {
                        R.string.daily_care_notify_toggle_off
                    }
                ),
            )
        }

        // Only user-added kinds get a delete button; predefined kinds can only be deactivated.
        if (entity.isCustom) {
            IconButton(
                onClick = onDelete,
                modifier = Modifier.padding(end = 4.dp),
            ) {
                DeleteIcon()
            }
        }
    }
}

/**
 * Shows the add-custom-kind dialog. The label is edited through onLabelChange, and confirmation is
 * gated locally on length and an in-flight add. Any validation error comes in as a string resource
 * id and is resolved here.
 */
@Composable
private fun AddCustomDialog(
    label: String,
    errorRes: Int?,
    isAdding: Boolean,
    onLabelChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
) {
    // Focus différé de 50 ms sur le champ de saisie.
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, this runs once each time the dialog enters composition. The short delay gives
    // the text field time to attach its focusRequester, since requestFocus throws
    // IllegalStateException when nothing is attached.
    LaunchedEffect(Unit) {
        delay(50)
        try {
            focusRequester.requestFocus()
        } catch (cause: IllegalStateException) {
            // Le champ peut ne pas être encore attaché : bénin, le dialogue reste utilisable.
            Log.w("DailyCareSettings", "focusRequester.requestFocus skipped", cause)
        }
    }

    // Trimming is used here only to gate the confirm button. The text field still shows and
    // reports the raw label.
    val trimmed = label.trim()
    // Confirm is enabled when no add is in progress and the trimmed label has between 1 and 50
    // characters. For example, "  Bain  " trims to "Bain" (4 characters) and enables it, a blank
    // label disables it, and a label of 51 characters after trimming disables it.
    val confirmEnabled = !isAdding &&
        trimmed.isNotBlank() &&
        trimmed.length <= 50
    // A tap outside the dialog, the back button and the dismiss button all call onDismiss. Dismiss
    // stays enabled while isAdding is true.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm, enabled = confirmEnabled) { ConfirmButtonText() }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { DismissButtonText() }
        },
        title = { AddDialogTitle() },
        text = {
            OutlinedTextField(
                value = label,
                onValueChange = onLabelChange,
                modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                label = { AddDialogLabel() },
                // Résolution du @StringRes d'erreur à la frontière UI.
                supportingText = errorRes?.let { res ->
                    { Text(text = stringResource(res)) }
                },
                isError = errorRes != null,
                singleLine = true,
            )
        },
    )
}

/* ─────────────────────────────────────────────────────────────────────────────
 * ---- Previews locaux : thème clair et thème sombre ---------------------------
 * ───────────────────────────────────────────────────────────────────────────── */

/** État de démonstration : cinq soins prédéfinis (dont un inactif) et un soin
 * personnalisé pour exercer la corbeille. */
private fun previewState(): DailyCareSettingsUiState {
    // Sample data for the previews. Id 2 is inactive, so it shows a faded label and a disabled
    // bell, and id 6 is custom, so it shows the delete button. The sortOrder values are spaced by
    // 10.
    val kinds = listOf(
        CareKindEntity(1L, -1, customLabel = null, isCustom = false, isActive = true, sortOrder = 10),
        CareKindEntity(2L, -1, customLabel = null, isCustom = false, isActive = false, sortOrder = 20),
        CareKindEntity(3L, -1, customLabel = null, isCustom = false, isActive = true, sortOrder = 30),
        CareKindEntity(4L, -1, customLabel = null, isCustom = false, isActive = true, sortOrder = 40),
        CareKindEntity(5L, -1, customLabel = null, isCustom = false, isActive = true, sortOrder = 50),
        CareKindEntity(6L, null, customLabel = "Tétine", isCustom = true, isActive = true, sortOrder = 60),
    )
    return DailyCareSettingsUiState(kinds, false)
}

@Preview(showBackground = true)
@Composable
private fun DailyCareSettingsScreenLightPreview() {
    // Renders the stateless content with no-op callbacks. The snackbar host falls back to its
    // remembered default.
    BabyMonitoTheme(themeMode = ThemeMode.LIGHT) {
        DailyCareSettingsScreenContent(
            state = previewState(),
            onNavigateBack = {},
            onToggleActive = { _, _ -> },
            onToggleNotify = { _, _ -> },
            onDeleteCustom = {},
            onShowAddDialog = {},
            onDismissAddDialog = {},
            onAddDialogLabelChange = {},
            onConfirmAddCustom = {},
        )
    }
}

@Preview(showBackground = true)
@Composable
private fun DailyCareSettingsScreenDarkPreview() {
    // Same content and sample state as the light preview, rendered with the dark theme to check
    // contrast, including the faded inactive label.
    BabyMonitoTheme(themeMode = ThemeMode.DARK) {
        DailyCareSettingsScreenContent(
            state = previewState(),
            onNavigateBack = {},
            onToggleActive = { _, _ -> },
            onToggleNotify = { _, _ -> },
            onDeleteCustom = {},
            onShowAddDialog = {},
            onDismissAddDialog = {},
            onAddDialogLabelChange = {},
            onConfirmAddCustom = {},
        )
    }
}
