/*
 * Lets the user pick the theme mode. The stateful screen gets AppearanceSettingsViewModel through
 * its factory, built from the application object, turns its uiState into Compose state and hands
 * the current ThemeMode to the stateless SettingsAppearanceContent. A row click goes straight to
 * onThemeModeChange, and the radio selection moves only once uiState reports the new mode, because
 * the content keeps no selection of its own. Failures reach the screen as one-off events that are
 * shown in the Scaffold's snackbar host. The factory argument casts applicationContext to
 * BabyMonitoApplication, which throws ClassCastException if the application is of another type.
 */
package com.zenravan.babymonito.feature.settings.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode

/** The "Appearance" sub-screen: system, light or dark theme. */
@Composable
fun SettingsAppearanceScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: AppearanceSettingsViewModel = viewModel(
        factory = AppearanceSettingsViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication,
        ),
    ),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so no
    // recomposition is driven while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition; passing it down replaces the content's
    // own default host.
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept so the message resource ids in events can be turned into text inside the coroutine,
    // where stringResource cannot be called.
    val context = LocalContext.current

    // Shows the snackbar sent when saving the mode fails.
    LaunchedEffect(viewModel) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so the next event is
        // not collected before then. The effect restarts only if the view model instance changes.
        viewModel.events.collect { event ->
            when (event) {
                is SettingsUiEvent.ShowSnackbar ->
                    snackbarHostState.showSnackbar(context.getString(event.messageRes))
            }
        }
    }

    // Passing a method reference keeps the content free of the view model, so previews can call it
    // with a plain mode and a no-op callback.
    SettingsAppearanceContent(
        themeMode = uiState.currentThemeMode,
        onBack = onBack,
        onModeSelected = viewModel::onThemeModeChange,
        modifier = modifier,
        snackbarHostState = snackbarHostState,
    )
}

/** Stateless content, also used by the previews. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SettingsAppearanceContent(
    themeMode: ThemeMode,
    onBack: () -> Unit,
    onModeSelected: (ThemeMode) -> Unit,
    modifier: Modifier = Modifier,
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
) {
    // The snackbar host sits in the Scaffold so messages appear over the content; both the
    // Scaffold and the top bar are transparent.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = ComposableSingletonsSettingsAppearanceScreen.titleText,
                navigationIcon = {
                    IconButton(onClick = onBack, content = ComposableSingletonsSettingsAppearanceScreen.navigateBackIcon)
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
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            // Marked as a heading so screen readers can reach the group through heading
            // navigation.
            Text(
                text = stringResource(R.string.settings_theme_label),
                modifier = Modifier
                    .padding(bottom = 4.dp)
                    .semantics { heading() },
                style = MaterialTheme.typography.titleMedium,
            )
            // One radio row per mode; the whole row is the touch target.
            Column(modifier = Modifier.selectableGroup()) {
                // Rows follow the declaration order of ThemeMode.entries. The when is exhaustive
                // over the enum, so a new mode will not compile until it gets a label here.
                ThemeMode.entries.forEach { mode ->
                    val label = when (mode) {
                        ThemeMode.SYSTEM -> stringResource(R.string.settings_theme_system)
                        ThemeMode.LIGHT -> stringResource(R.string.settings_theme_light)
                        ThemeMode.DARK -> stringResource(R.string.settings_theme_dark)
                    }
                    // Role.RadioButton on each row, together with selectableGroup on the parent,
                    // presents the rows to accessibility services as one radio group. The 48 dp
                    // minimum height keeps each row a full-size touch target.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 48.dp)
                            .selectable(
                                selected = mode == themeMode,
                                onClick = { onModeSelected(mode) },
                                role = Role.RadioButton,
                            ),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // onClick = null leaves the radio purely visual, so taps go to the row and
                        // are not handled twice.
                        RadioButton(selected = mode == themeMode, onClick = null)
                        Text(
                            text = label,
                            modifier = Modifier.padding(start = 16.dp),
                            style = MaterialTheme.typography.bodyLarge,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Each preview only chooses the theme mode given to BabyMonitoTheme; the content lambda supplies
 * the screen's parameters.
 */
@Preview(name = "Appearance - System", showBackground = true)
@Composable
private fun SettingsAppearanceSystemPreview() {
    BabyMonitoTheme(themeMode = ThemeMode.LIGHT, content = ComposableSingletonsSettingsAppearanceScreen.systemModePreview)
}

@Preview(name = "Appearance - Dark", showBackground = true)
@Composable
private fun SettingsAppearanceDarkPreview() {
    BabyMonitoTheme(themeMode = ThemeMode.DARK, content = ComposableSingletonsSettingsAppearanceScreen.darkModePreview)
}
