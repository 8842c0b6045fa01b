/*
 * Frames a feeding entry form around a FeedingFormViewModel. State flows from uiState into the
 * caller's content lambda and the shared date and time field, input goes back through the view
 * model's handlers, and one-shot results arrive on its events flow. While isLoading is set, the
 * body is only a centred spinner. Once loaded, isSaving disables the date field and both bottom
 * buttons. Leaving the screen is a round trip: the buttons ask the view model, and onBack runs
 * only when a NavigateBack event comes back.
 */
package com.zenravan.babymonito.feature.feeding.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.components.DateTimeField
import com.zenravan.babymonito.core.ui.components.FieldErrorText

/**
 * Shared frame of the manual and bottle feeding forms: top bar with back, the form-specific
 * [content], the date and time field, cancel and save. Collects the form events: NavigateBack
 * calls [onBack], ShowSnackbar shows its message.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun FeedingFormScaffold(
    @StringRes titleRes: Int,
    viewModel: FeedingFormViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.(FeedingFormUiState) -> Unit,
) {
    // Collection follows the lifecycle, so updates pause while the screen is below the started
    // state and resume with the latest value.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered so the same host, with its queued snackbars, survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // Taken here because the string lookup inside the coroutine below cannot use the composable
    // stringResource.
    val context = LocalContext.current

    // Keyed on the view model only, so recomposition does not restart the collector. showSnackbar
    // suspends until the snackbar goes away, so a later event waits until then before it is
    // handled.
    LaunchedEffect(viewModel) {
        viewModel.events.collect { event ->
            when (event) {
                is FeedingFormUiEvent.ShowSnackbar ->
                    snackbarHostState.showSnackbar(context.getString(event.messageRes))
                FeedingFormUiEvent.NavigateBack -> onBack()
            }
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(titleRes)) },
                navigationIcon = {
                    IconButton(onClick = viewModel::onNavigateBackRequested) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.feeding_form_navigate_back_cd),
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { paddingValues ->
        if (uiState.isLoading) {
            // The spinner box ignores the Scaffold padding and fills the whole content area.
            Box(modifier = Modifier.fillMaxSize()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
            // Leaves the Scaffold content lambda early, so neither the fields nor the buttons are
            // composed while loading.
            return@Scaffold
        }
        // Modifier order matters here. The Scaffold insets apply outside the scroll, while the 24
        // by 16 dp padding sits inside it and scrolls with the fields.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The form-specific fields come first and share the Column's 12 dp spacing with
            // everything below. They read the same state snapshot as the date field.
            content(uiState)

            Text(
                text = stringResource(R.string.feeding_form_datetime_label),
                style = MaterialTheme.typography.labelLarge,
            )
            DateTimeField(
                timestampMs = uiState.timestampMs,
                onDateSelected = viewModel::onDateSelected,
                onTimeSelected = viewModel::onTimeSelected,
                enabled = !uiState.isSaving,
                birthdateMs = uiState.birthdateMs,
            )
            // Shown only when the view model has set a timestamp error.
            uiState.timestampError?.let { FieldErrorText(errRes = it) }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
            ) {
                // Cancel and the top-bar back arrow both call onNavigateBackRequested. The screen
                // closes only when the view model answers with NavigateBack.
                TextButton(onClick = viewModel::onNavigateBackRequested, enabled = !uiState.isSaving) {
                    Text(stringResource(R.string.feeding_form_cancel))
                }
                // The outcome of a save comes back only through uiState (isSaving, field errors)
                // and the events flow.
                Button(onClick = viewModel::onSave, enabled = !uiState.isSaving) {
                    Text(stringResource(R.string.dialog_save))
                }
            }
        }
    }
}
