/*
 * Builds the baby-profile settings screen in Compose, with a stateful entry point that connects a
 * ViewModel to a stateless form. State flows one way: the collected `uiState` drives every
 * control, and each user action calls back into the ViewModel instead of changing local state. Two
 * long-running effects run beside the UI. One feeds ViewModel events to a snackbar collector. The
 * other feeds birthdate-field interactions to a form collector that shares the saveable
 * `showDatePicker` flag with the dialog at the bottom of the form. The dialog writes its choice
 * back only through `onBirthDateChange`.
 */
package com.zenravan.babymonito.feature.settings.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.components.FieldErrorText
import com.zenravan.babymonito.core.ui.components.rememberContentDatePickerState
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.core.util.formatBirthdate
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode

/**
 * The "Baby profile" sub-screen: first name and birthdate (saved with the Save button), sex and
 * the weight-outlier switch (each saved at once).
 */
@Composable
fun SettingsProfileScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: ProfileSettingsViewModel = viewModel(
        factory = ProfileSettingsViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication,
        ),
    ),
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value recomposes
    // the form.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Remembered so the same host survives recomposition; it is shared by the event effect below
    // and the Scaffold's snackbar slot.
    val snackbarHostState = remember { SnackbarHostState() }
    // Read here because composition locals can only be read in composable code, not inside the
    // effect's coroutine.
    val context = LocalContext.current

    // Keyed on the ViewModel, so collection restarts only if a different instance is supplied, and
    // it is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect(SettingsProfileSnackbarCollector(snackbarHostState, context))
    }

    SettingsProfileContent(
        uiState = uiState,
        onNameChange = viewModel::onNameChange,
        onBirthDateChange = viewModel::onBirthdateChange,
        onSexChange = viewModel::onSexChange,
        onWeightOutlierIndicatorToggle = viewModel::onWeightOutlierIndicatorToggle,
        onSave = viewModel::onSubmit,
        onBack = onBack,
        modifier = modifier,
        snackbarHostState = snackbarHostState,
    )
}

/** Stateless profile form, also used by the preview. */
@OptIn(ExperimentalMaterial3Api::class)
@Suppress("LongMethod")
@Composable
internal fun SettingsProfileContent(
    uiState: SettingsProfileUiState,
    onNameChange: (String) -> Unit,
    onBirthDateChange: (Long?) -> Unit,
    onSexChange: (BabySex?) -> Unit,
    onSave: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    onWeightOutlierIndicatorToggle: (Boolean) -> Unit = {},
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
) {
    // Shared by the interaction collector and the name field's Done action, so both can drop
    // focus.
    val focusManager = LocalFocusManager.current
    // Opened by a tap on the read-only birthdate field.
    val showDatePicker = rememberSaveable { mutableStateOf(false) }
    // Remembered so one instance lives across recompositions; the effect keyed on it therefore
    // starts only once.
    val birthdateInteractionSource = remember { MutableInteractionSource() }
    LaunchedEffect(birthdateInteractionSource) {
        birthdateInteractionSource.interactions.collect(
            SettingsProfileFormInteractionCollector(focusManager, showDatePicker),
        )
    }
    // Used only to format the birthdate shown in the read-only field.
    val locale = rememberContentLocale()
    // Edits are blocked while loading or saving.
    val editable = !uiState.isLoading && !uiState.isSubmitting

    // Transparent containers on both the Scaffold and the top bar let the background behind the
    // screen show through.
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = { BabySectionTitle() },
                navigationIcon = { IconButton(onClick = onBack) { BackIcon() } },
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
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The field shows the error state whenever `nameError` is non-null. Done clears focus
            // rather than moving to the next field.
            OutlinedTextField(
                value = uiState.babyName,
                onValueChange = onNameChange,
                modifier = Modifier.fillMaxWidth(),
                enabled = editable,
                label = { BabyNameLabel() },
                isError = uiState.nameError != null,
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            )
            // `nameError` holds a string resource id, so the message is resolved at render time in
            // the current locale.
            uiState.nameError?.let { FieldErrorText(errRes = it) }

            // Read-only: taps reach the interaction source, which opens the date picker.
            OutlinedTextField(
                value = uiState.birthdateMs?.let { formatBirthdate(it, locale) }.orEmpty(),
                onValueChange = {},
                modifier = Modifier.fillMaxWidth(),
                enabled = editable,
                readOnly = true,
                label = { BabyBirthdateLabel() },
                isError = uiState.birthdateError != null,
                interactionSource = birthdateInteractionSource,
            )
            uiState.birthdateError?.let { FieldErrorText(errRes = it) }

            // Saving sends only what the ViewModel already holds; the name and birthdate reach it
            // through their change callbacks as the user edits.
            Button(
                onClick = onSave,
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                enabled = editable,
            ) {
                Text(stringResource(R.string.settings_baby_update_cta))
            }

            SectionHeading(R.string.settings_sex_section)
            // Enabled on `!isLoading` alone, unlike the text fields, so sex can change during a
            // submit. Each `itemShape` index/count pair rounds the outer corners: index 0 of 2
            // gets the start corners, index 1 of 2 the end corners.
            SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
                SegmentedButton(
                    selected = uiState.sex == BabySex.MALE,
                    onClick = { onSexChange(BabySex.MALE) },
                    shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
                    enabled = !uiState.isLoading,
                    label = { SexBoyLabel() },
                )
                SegmentedButton(
                    selected = uiState.sex == BabySex.FEMALE,
                    onClick = { onSexChange(BabySex.FEMALE) },
                    shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
                    enabled = !uiState.isLoading,
                    label = { SexGirlLabel() },
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // `weight(1f)` lets the help text take the remaining width and wrap, while the
                // clear button keeps its natural size.
                Text(
                    text = stringResource(R.string.settings_sex_help_required_for_weight),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Clearing passes null to the same callback as the segmented buttons. It is
                // enabled only when a sex is set, so it never sends a redundant null.
                TextButton(
                    onClick = { onSexChange(null) },
                    enabled = !uiState.isLoading && uiState.sex != null,
                ) { ClearSexLabel() }
            }

            SectionHeading(R.string.settings_weight_section)
            // The whole row toggles; the switch itself has no click handler.
            ListItem(
                headlineContent = { Text(stringResource(R.string.settings_weight_outlier_label)) },
                modifier = Modifier.toggleable(
                    value = uiState.weightOutlierIndicatorEnabled,
                    role = Role.Switch,
                    onValueChange = onWeightOutlierIndicatorToggle,
                ),
                supportingContent = { Text(stringResource(R.string.settings_weight_outlier_supporting)) },
                trailingContent = {
                    Switch(checked = uiState.weightOutlierIndicatorEnabled, onCheckedChange = null)
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent),
            )
        }
    }

    // The flag is saveable, so an open dialog is shown again after a configuration change. Its
    // state is rebuilt on each opening and seeded with the current `birthdateMs`.
    if (showDatePicker.value) {
        // Only days within the ViewModel's inclusive UTC-midnight bounds are selectable.
        val datePickerState = rememberContentDatePickerState(
            initialSelectedDateMillis = uiState.birthdateMs,
            selectableDates = object : SelectableDates {
                // The range is inclusive at both ends. With the preview's bounds
                // 0..Long.MAX_VALUE, every non-negative instant is selectable. If min were greater
                // than max, the range would be empty and no day could be picked.
                override fun isSelectableDate(utcTimeMillis: Long) =
                    utcTimeMillis in uiState.pickerMinUtcMs..uiState.pickerMaxUtcMs
            },
        )
        // Dismissing by tapping outside, pressing back or choosing Cancel only clears the flag and
        // never calls `onBirthDateChange`. OK is disabled until a day is chosen, so the confirm
        // path always passes a non-null value even though the callback type allows null.
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onBirthDateChange(datePickerState.selectedDateMillis)
                        showDatePicker.value = false
                    },
                    enabled = datePickerState.selectedDateMillis != null,
                ) { OkLabel() }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker.value = false }) { CancelLabel() }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }
}

/**
 * Marked as a heading so screen readers can jump between sections. Its 8 dp top padding adds to
 * the column's 12 dp spacing to separate the groups.
 */
@Composable
private fun SectionHeading(titleRes: Int) =
    Text(
        text = stringResource(titleRes),
        modifier = Modifier.padding(top = 8.dp).semantics { heading() },
        style = MaterialTheme.typography.titleMedium,
    )

@Composable
private fun BabySectionTitle() =
    Text(stringResource(R.string.settings_baby_section))

/**
 * The content description is what screen readers announce for the icon-only back button.
 */
@Composable
private fun BackIcon() =
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.settings_navigate_back_cd)
    )

@Composable
private fun BabyNameLabel() =
    Text(stringResource(R.string.settings_baby_name_label))

@Composable
private fun BabyBirthdateLabel() =
    Text(stringResource(R.string.settings_baby_birthdate_label))

@Composable
private fun SexBoyLabel() =
    Text(stringResource(R.string.onboarding_sex_boy))

@Composable
private fun SexGirlLabel() =
    Text(stringResource(R.string.onboarding_sex_girl))

/**
 * This label and the OK and Cancel labels below use a `RowScope` receiver because Button and
 * TextButton content lambdas run in `RowScope`, so they can only be called from there.
 */
@Composable
private fun RowScope.ClearSexLabel() =
    Text(stringResource(R.string.settings_sex_clear))

@Composable
private fun RowScope.OkLabel() =
    Text(stringResource(R.string.dialog_ok))

@Composable
private fun RowScope.CancelLabel() =
    Text(stringResource(R.string.dialog_cancel))

/**
 * Fields not set here keep the state class's defaults; the outlier toggle and snackbar host use
 * the parameter defaults of `SettingsProfileContent`.
 */
@Preview(showBackground = true)
@Composable
private fun SettingsProfileContentPreview() {
    // A fixed light theme keeps the preview the same on every machine.
    BabyMonitoTheme(themeMode = ThemeMode.LIGHT) {
        // Every callback is a no-op, so tapping controls in the preview never changes the shown
        // state.
        SettingsProfileContent(
            uiState = SettingsProfileUiState(
                babyName = "Léa",
                birthdateMs = 1_700_000_000_000L,
                isLoading = false,
                pickerMinUtcMs = 0L,
                pickerMaxUtcMs = Long.MAX_VALUE,
                isFormValid = true,
                sex = BabySex.FEMALE
            ),
            onNameChange = {},
            onBirthDateChange = {},
            onSexChange = {},
            onSave = {},
            onBack = {}
        )
    }
}
