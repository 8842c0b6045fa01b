/*
 * Draws the diaper form from the view model's uiState and sends every user input back to the view
 * model through callbacks. The view model owns the form values, validation and saving. One-shot
 * events come on a separate events flow, collected in a launched effect: snackbar messages go to a
 * remembered host, and a navigate-back event calls onBack. The body is chosen in order: a spinner
 * while loading, then a lone message when there is no active baby, otherwise the full form. Every
 * input and the save button are disabled while isSaving is true.
 */
package com.zenravan.babymonito.feature.diaper.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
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
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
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
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.components.DateTimeField
import com.zenravan.babymonito.core.ui.components.FieldErrorText
import com.zenravan.babymonito.feature.diaper.data.DiaperType

/**
 * Diaper change form: type (urine / stool / both), a 1-3 quantity for each kind the type holds,
 * date and time, save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DiaperScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: DiaperFormViewModel = viewModel(
        factory = DiaperFormViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication,
        ),
    ),
) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least started, so the
    // form stops tracking state updates while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition; the Scaffold's SnackbarHost displays
    // what the event collector below posts into it.
    val snackbarHostState = remember { SnackbarHostState() }
    // Captured here because stringResource is composable-only and cannot be called inside the
    // coroutine; the event handler resolves message ids through this context instead.
    val context = LocalContext.current

    // Keyed on viewModel, so the collector restarts only if a different view model instance is
    // passed in, and it is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        // showSnackbar suspends until the snackbar is dismissed or times out, so this collector
        // handles the next event only after the current message is gone.
        viewModel.events.collect { event ->
            when (event) {
                is DiaperFormUiEvent.ShowSnackbar ->
                    snackbarHostState.showSnackbar(context.getString(event.messageRes))
                // The same onBack callback as the top bar arrow, so a view-model-driven exit and a
                // manual back press leave the screen the same way.
                DiaperFormUiEvent.NavigateBack -> onBack()
            }
        }
    }

    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.diaper_screen_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.diaper_screen_navigate_back_cd),
                        )
                    }
                },
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { paddingValues ->
        if (uiState.isLoading) {
            // The loading box ignores paddingValues and fills the whole content area, centering
            // the indicator.
            Box(modifier = Modifier.fillMaxSize()) {
                CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
            }
            // Leaves the content lambda early, so none of the form is composed until isLoading
            // turns false.
            return@Scaffold
        }
        // Modifier order matters: scaffold insets come first, then the scroll, then the 24/16 dp
        // padding, so the inner padding scrolls along with the fields.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // With no active baby, only this message is shown; the return below skips the type
            // selector, quantities, date and save button.
            if (uiState.hasNoActiveBaby) {
                Text(
                    text = stringResource(R.string.diaper_form_no_active_baby),
                    style = MaterialTheme.typography.bodyLarge,
                )
                return@Column
            }

            Text(
                text = stringResource(R.string.diaper_form_type_label),
                style = MaterialTheme.typography.labelLarge,
            )
            // The list order sets both the left-to-right button order and the index given to
            // itemShape, which rounds only the outer ends; index 0 of 3 gets the leading corners
            // and index 2 the trailing ones.
            val types = listOf(DiaperType.URINE, DiaperType.STOOL, DiaperType.BOTH)
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                types.forEachIndexed { index, type ->
                    SegmentedButton(
                        selected = uiState.selectedType == type,
                        onClick = { viewModel.onTypeSelected(type) },
                        shape = SegmentedButtonDefaults.itemShape(index, types.size),
                        enabled = !uiState.isSaving,
                        modifier = Modifier.defaultMinSize(minHeight = 48.dp),
                    ) {
                        Text(
                            stringResource(
                                when (type) {
                                    // This when is an expression with no else branch, so a new
                                    // DiaperType value will not compile until it gets a label
                                    // here.
                                    DiaperType.URINE -> R.string.diaper_type_urine
                                    DiaperType.STOOL -> R.string.diaper_type_stool
                                    DiaperType.BOTH -> R.string.diaper_type_both
                                },
                            ),
                        )
                    }
                }
            }
            // An error line appears under the type row only while typeError is non-null.
            uiState.typeError?.let { FieldErrorText(errRes = it) }

            // Quantity rows follow the selected type: URINE shows the urine row, STOOL the stool
            // row, and BOTH shows both; a type matching neither check shows no row.
            val type = uiState.selectedType
            if (type == DiaperType.URINE || type == DiaperType.BOTH) {
                DiaperQuantityRow(
                    labelRes = R.string.diaper_form_urine_quantity_label,
                    a11yTemplateRes = R.string.diaper_form_urine_quantity_a11y,
                    iconKind = DiaperQuantityIconKind.URINE,
                    selected = uiState.urineQuantity,
                    onSelected = viewModel::onUrineQuantitySelected,
                )
            }
            if (type == DiaperType.STOOL || type == DiaperType.BOTH) {
                DiaperQuantityRow(
                    labelRes = R.string.diaper_form_stool_quantity_label,
                    a11yTemplateRes = R.string.diaper_form_stool_quantity_a11y,
                    iconKind = DiaperQuantityIconKind.STOOL,
                    selected = uiState.stoolQuantity,
                    onSelected = viewModel::onStoolQuantitySelected,
                )
            }

            // Date and time picks go to separate view model callbacks; the field shows
            // uiState.timestampMs and receives birthdateMs unchanged.
            DateTimeField(
                timestampMs = uiState.timestampMs,
                onDateSelected = viewModel::onDateSelected,
                onTimeSelected = viewModel::onTimeSelected,
                enabled = !uiState.isSaving,
                birthdateMs = uiState.birthdateMs,
            )
            uiState.timestampError?.let { FieldErrorText(errRes = it) }

            // Disabled while isSaving is true, so it cannot be tapped again until the view model
            // clears the flag.
            Button(
                onClick = viewModel::onSave,
                enabled = !uiState.isSaving,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.diaper_form_save))
            }
        }
    }
}
