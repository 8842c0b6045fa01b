/*
 * Shows a feeding timer screen driven entirely by a FeedingChronoViewModel. The public composable
 * obtains the view model, collects its uiState as lifecycle-aware Compose state, and consumes its
 * one-shot events stream to show snackbars or leave the screen. It then passes the state and
 * view-model callbacks to a private stateless composable. That composable chooses its layout from
 * isLoading, chronoState (IDLE, RUNNING or PAUSED) and isSaving. User actions only call back into
 * the view model and never change the shown state directly; the screen changes only when the view
 * model emits a new uiState.
 */
package com.zenravan.babymonito.feature.feeding.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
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
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.feeding.ui.components.ChronoDisplay
import com.zenravan.babymonito.feature.feeding.ui.components.SeinSelector

/**
 * By default the view model comes from a factory built from the application context. The cast
 * makes this screen require the application class to be BabyMonitoApplication, otherwise
 * composition throws a ClassCastException. Tests or previews can pass their own viewModel to skip
 * that path.
 */
@Composable
fun FeedingChronoScreen(
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: FeedingChronoViewModel = viewModel(
        factory = FeedingChronoViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication,
        ),
    ),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, so no
    // state updates are processed while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembering the host keeps the same snackbar queue across recompositions; a new host on each
    // recomposition would drop a snackbar being shown.
    val snackbarHostState = remember { SnackbarHostState() }
    val haptics = LocalHapticFeedback.current
    val context = LocalContext.current

    // Keyed on the view model instance, so the collection restarts only if a different view model
    // is supplied. It is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is FeedingChronoUiEvent.ShowSnackbar -> {
                    // showSnackbar suspends until the snackbar is dismissed. Because collect
                    // handles events one at a time, a later event such as NavigateBack waits until
                    // the current snackbar is gone.
                    snackbarHostState.showSnackbar(context.getString(event.messageRes))
                }
                // Back navigation happens only when the view model emits this event; the back
                // arrow merely requests it. This lets the view model decide whether leaving is
                // allowed.
                FeedingChronoUiEvent.NavigateBack -> {
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    onNavigateBack()
                }
            }
        }
    }

    // The four haptic wrappers are remembered on haptics and viewModel so the same lambda
    // instances are passed on each recomposition. Back, discard, Sein selection and stop are
    // passed as plain method references and give no haptic feedback.
    FeedingChronoScreenContent(
        state = uiState,
        snackbarHostState = snackbarHostState,
        onBackClick = viewModel::onNavigateBackRequested,
        onDiscardClick = viewModel::onDiscardSession,
        onSeinSelected = viewModel::onSeinSelected,
        onStart = remember(haptics, viewModel) {
            { haptics.performHapticFeedback(HapticFeedbackType.LongPress); viewModel.onStart() }
        },
        onChangeSein = remember(haptics, viewModel) {
            { haptics.performHapticFeedback(HapticFeedbackType.LongPress); viewModel.onChangeSein() }
        },
        onPause = remember(haptics, viewModel) {
            { haptics.performHapticFeedback(HapticFeedbackType.LongPress); viewModel.onPause() }
        },
        onResume = remember(haptics, viewModel) {
            { haptics.performHapticFeedback(HapticFeedbackType.LongPress); viewModel.onResume() }
        },
        onStop = viewModel::onStop,
        modifier = modifier,
    )
}

/**
 * Stateless: it reads only the given state and reports clicks through the callbacks, which keeps
 * it usable with any FeedingChronoUiState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FeedingChronoScreenContent(
    state: FeedingChronoUiState,
    snackbarHostState: SnackbarHostState,
    onBackClick: () -> Unit,
    onDiscardClick: () -> Unit,
    onSeinSelected: (Sein) -> Unit,
    onStart: () -> Unit,
    onChangeSein: () -> Unit,
    onPause: () -> Unit,
    onResume: () -> Unit,
    onStop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.feeding_chrono_screen_title)) },
                navigationIcon = {
                    IconButton(onClick = onBackClick) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.feeding_chrono_navigate_back_cd),
                        )
                    }
                },
                actions = {
                    if (state.chronoState != ChronoState.IDLE) {
                        // The discard action appears only once a session exists, meaning
                        // chronoState is RUNNING or PAUSED; in IDLE there is nothing to discard.
                        TextButton(
                            onClick = onDiscardClick,
                            contentPadding = PaddingValues(horizontal = 16.dp),
                        ) {
                            Text(stringResource(R.string.feeding_chrono_discard))
                        }
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = Color.Transparent,
    ) { paddingValues ->
        if (state.isLoading) {
            // While loading, the whole body is replaced by a centred spinner. Scaffold padding is
            // not applied here because nothing else is laid out.
            Box(modifier = Modifier.fillMaxSize()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
            // Returning from the Scaffold content lambda skips the timer and controls, so no
            // buttons can be pressed before loading finishes.
            return@Scaffold
        }

        // The weighted timer Box takes all height left over by the controls column, which keeps
        // the controls at the bottom in every state.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            // Chrono — vertically centered in available space above the controls
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                // In IDLE the Box stays empty but keeps its weight, so the controls do not move
                // when the timer appears or disappears.
                if (state.chronoState != ChronoState.IDLE) {
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        ChronoDisplay(state = state)
                        // The paused label is shown only in PAUSED; ChronoDisplay gets the whole
                        // state and formats the time itself.
                        if (state.chronoState == ChronoState.PAUSED) {
                            Text(
                                text = stringResource(R.string.feeding_chrono_paused_subtitle),
                                color = MaterialTheme.colorScheme.outline,
                                style = MaterialTheme.typography.labelMedium,
                            )
                        }
                    }
                }
            }

            // Controls — anchored at the bottom
            Column(
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // The Sein can be picked only in IDLE. During a running or paused session the
                // Change Sein button, which goes through onChangeSein, is the only way to switch.
                SeinSelector(
                    activeSein = state.activeSein,
                    onSeinSelected = onSeinSelected,
                    enabled = state.chronoState == ChronoState.IDLE,
                )

                // Each state shows its own controls. IDLE shows one start button, while RUNNING
                // and PAUSED both show a two-button row above a full-width stop button.
                when (state.chronoState) {
                    ChronoState.IDLE -> {
                        Button(
                            onClick = onStart,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(72.dp),
                        ) {
                            Text(stringResource(R.string.feeding_chrono_start))
                        }
                    }

                    ChronoState.RUNNING -> {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // Every session button is disabled while isSaving, so no pause, change
                            // or stop can be sent while a save is in progress.
                            Button(
                                onClick = onPause,
                                modifier = Modifier.weight(1f),
                                enabled = !state.isSaving,
                            ) {
                                Text(stringResource(R.string.feeding_chrono_pause))
                            }
                            Button(
                                onClick = onChangeSein,
                                modifier = Modifier.weight(1f),
                                enabled = !state.isSaving,
                            ) {
                                Text(stringResource(R.string.feeding_chrono_change_sein))
                            }
                        }
                        Button(
                            onClick = onStop,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(72.dp),
                            enabled = !state.isSaving,
                        ) {
                            // While saving, a small spinner replaces the label. The button stays
                            // the same 72 dp height, so the layout does not jump.
                            if (state.isSaving) {
                                CircularProgressIndicator(modifier = Modifier.size(20.dp))
                            } else {
                                Text(stringResource(R.string.feeding_chrono_stop))
                            }
                        }
                    }

                    // Same layout as RUNNING except Resume replaces Pause and the stop button uses
                    // the end-session label. Both still call onStop.
                    ChronoState.PAUSED -> {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            Button(
                                onClick = onResume,
                                modifier = Modifier.weight(1f),
                                enabled = !state.isSaving,
                            ) {
                                Text(stringResource(R.string.feeding_chrono_resume))
                            }
                            Button(
                                onClick = onChangeSein,
                                modifier = Modifier.weight(1f),
                                enabled = !state.isSaving,
                            ) {
                                Text(stringResource(R.string.feeding_chrono_change_sein))
                            }
                        }
                        Button(
                            onClick = onStop,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(72.dp),
                            enabled = !state.isSaving,
                        ) {
                            if (state.isSaving) {
                                CircularProgressIndicator(modifier = Modifier.size(20.dp))
                            } else {
                                // Uses a different string from the RUNNING stop button, although
                                // both buttons trigger the same onStop callback.
                                Text(stringResource(R.string.feeding_chrono_end_session))
                            }
                        }
                    }
                }
                // Adds 16 dp below the last button, on top of the 16 dp item spacing and the
                // Scaffold's bottom padding.
                Spacer(modifier = Modifier.height(16.dp))
            }
        }
    }
}
