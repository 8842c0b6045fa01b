package com.zenravan.babymonito.feature.baby.ui

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.components.rememberContentDatePickerState
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.core.util.formatBirthdate
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.ui.components.PreviewPhoneDark
import com.zenravan.babymonito.ui.components.PreviewPhoneLight
import com.zenravan.babymonito.ui.components.PreviewTabletDark
import com.zenravan.babymonito.ui.components.PreviewTabletLight
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import kotlinx.coroutines.delay

/**
 * First-run baby-profile onboarding screen.
 *
 * Collects three required fields:
 *  - [OutlinedTextField] – baby's first name
 *  - Material3 [DatePicker] – birthdate (tap field → dialog)
 *  - [SegmentedButton] pair – sex: MALE / FEMALE
 *
 * The CTA is disabled while the form is invalid or being submitted.
 * On tap it dispatches [OnboardingViewModel.onSubmit]; one-shot [OnboardingUiEvent]s from the
 * ViewModel either complete the flow or are shown in a snackbar.
 *
 * @param onCompleted navigate onward on success.
 * @param onImport start the backup import flow.
 * @param modifier outer modifier.
 * @param viewModel injectable ViewModel (default: built from [LocalContext] via [BabyMonitoApplication]).
 */
@Composable
fun OnboardingScreen(
    onCompleted: () -> Unit,
    onImport: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: OnboardingViewModel = viewModel(
        factory = OnboardingViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication,
        ),
    ),
) {
    // Collection pauses while the lifecycle is below STARTED, so state does not change in the
    // background.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val snackbarHostState = remember { SnackbarHostState() }
    // Resources are read here because the event collector runs outside composition and cannot call
    // stringResource.
    val resources = LocalResources.current

    // Keyed on viewModel so the event stream is collected once per instance, not restarted on
    // every recomposition.
    LaunchedEffect(viewModel) {
        // The collector is built once per ViewModel instance. It keeps the onCompleted,
        // snackbarHostState and resources from that composition. A new onCompleted lambda is only
        // picked up if viewModel changes.
        viewModel.events.collect(OnboardingScreenUiEventCollector(onCompleted, snackbarHostState, resources))
    }

    OnboardingScreenContent(
        state = state,
        onNameChange = viewModel::onNameChange,
        onBirthdateChange = viewModel::onBirthdateChange,
        onSexChange = viewModel::onSexChange,
        onSubmit = viewModel::onSubmit,
        onImport = onImport,
        snackbarHostState = snackbarHostState,
        modifier = modifier.fillMaxSize(),
    )
}

/**
 * Stateless implementation of the onboarding form.
 *
 * @param state full onboarding ViewModel state.
 * @param onNameChange callback for name field mutations.
 * @param onBirthdateChange callback for birthdate field mutations; accepts UTC-midnight epoch ms.
 * @param onSexChange callback for sex selection.
 * @param onSubmit callback for the start CTA.
 * @param onImport callback for the import CTA.
 * @param snackbarHostState injectable host state so tests can assert on snackbar content.
 * @param modifier outer modifier.
 */
@Suppress("LongMethod")
@Composable
internal fun OnboardingScreenContent(
    state: OnboardingUiState,
    onNameChange: (String) -> Unit,
    onBirthdateChange: (Long?) -> Unit,
    onSexChange: (BabySex) -> Unit,
    onSubmit: () -> Unit,
    onImport: () -> Unit,
    snackbarHostState: SnackbarHostState,
    modifier: Modifier = Modifier,
) {
    // Shared by the birthdate tap handler and the name field's Done action.
    val focusManager = LocalFocusManager.current

    // Date-picker dialog open/close state — opened by tapping the read-only birthdate field.
    val showDatePicker = rememberSaveable { mutableStateOf(false) }

    // Hoist string lookups to composition scope — these are Android Context lookups that
    // are safe during composition and avoid the non-@Composable invocation lint warning
    // when called inside Modifier.semantics lambdas.
    val nameLabel = stringResource(R.string.onboarding_baby_name_label)
    val birthdateLabel = stringResource(R.string.onboarding_birthdate_label)
    val birthdatePlaceholder = stringResource(R.string.onboarding_birthdate_hint)
    val ctaLabel = stringResource(R.string.onboarding_cta_start)

    // Use a remembered MutableInteractionSource so we can collect Press interactions on
    // the read-only birthdate OutlinedTextField and open the DatePickerDialog on tap.
    val birthdateInteractionSource = remember { MutableInteractionSource() }

    // Open the date picker dialog when the birthdate field is tapped.
    LaunchedEffect(birthdateInteractionSource) {
        // Only Release opens the dialog, so it appears after the finger lifts. A press that turns
        // into a scroll ends in Cancel and opens nothing. The source is remembered, so this
        // collector lives as long as the composable.
        birthdateInteractionSource.interactions.collect { interaction ->
            if (interaction is PressInteraction.Release) {
                // Clearing focus first keeps the read-only field from holding focus under the
                // dialog, and closes the keyboard if the name field still had it.
                focusManager.clearFocus()
                showDatePicker.value = true
            }
        }
    }

    // Double-click guard: after the user taps the import CTA it stays disabled for
    // 500 ms even across recompositions, so a fast double-tap triggers the import once.
    var importClicked by remember { mutableStateOf(false) }
    // Keyed on importClicked, so setting it to true restarts this effect. After 500 ms the flag
    // goes back to false and the button re-enables. Leaving composition cancels the delay. Because
    // the flag uses remember rather than rememberSaveable, a configuration change clears the
    // guard.
    LaunchedEffect(importClicked) {
        if (importClicked) {
            delay(500L)
            importClicked = false
        }
    }

    // The transparent container lets whatever is drawn behind the screen show through. safeDrawing
    // insets keep both the content and the bottom bar clear of system bars and the keyboard.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Both conditions must hold: nothing in flight and isFormValid. A repeated tap
                // during submit is therefore ignored.
                Button(
                    onClick = onSubmit,
                    enabled = !state.isSubmitting && state.isFormValid,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .testTag("onboarding_cta")
                        .semantics { contentDescription = ctaLabel },
                ) {
                    // While submitting, the spinner replaces the label inside the same button. The
                    // 56 dp minimum height keeps the bar from changing size, and screen readers
                    // still hear ctaLabel through the semantics above.
                    if (state.isSubmitting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = MaterialTheme.colorScheme.onPrimary,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        Text(ctaLabel)
                    }
                }
                // The import CTA is disabled during submit and for the guard window
                // after a tap (see above).
                val importCtaEnabled = !state.isSubmitting && !importClicked
                // The inner check matters even though the button is also disabled. The new enabled
                // value reaches the button only after recomposition, so two taps in the same frame
                // would both get here, and this flag stops the second from calling onImport.
                TextButton(
                    onClick = {
                        if (!importClicked) {
                            importClicked = true
                            onImport()
                        }
                    },
                    enabled = importCtaEnabled,
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("onboarding_import_cta"),
                ) {
                    importButtonText()
                }
            }
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = Color.Transparent,
        contentWindowInsets = WindowInsets.safeDrawing,
    ) { innerPadding ->
        // The column scrolls so the focused field can be brought into view when the keyboard opens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Welcome header
            Text(
                text = stringResource(R.string.onboarding_welcome_title),
                style = MaterialTheme.typography.headlineLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = stringResource(R.string.onboarding_welcome_subtitle),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // ── Name field ────────────────────────────────────────────────────────
            OutlinedTextField(
                value = state.babyName,
                onValueChange = onNameChange,
                label = { Text(nameLabel) },
                isError = state.nameError != null,
                supportingText = state.nameError?.let { err ->
                    { Text(stringResource(err)) }
                },
                singleLine = true,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words,
                    imeAction = ImeAction.Done,
                ),
                keyboardActions = KeyboardActions(
                    onDone = { focusManager.clearFocus() },
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("onboarding_name_field")
                    .semantics { contentDescription = nameLabel },
            )

            // ── Birthdate field (M3 DatePicker) ───────────────────────────────────
            // Read-only text field that opens the DatePickerDialog on tap.
            val locale = rememberContentLocale()
            // The placeholder goes in as the field's value, not the placeholder slot. The field
            // then always shows text even when birthdateMs is null.
            val birthdateDisplay =
                state.birthdateMs?.let { utcMidnight -> formatBirthdate(utcMidnight, locale) }
                    ?: birthdatePlaceholder

            // onValueChange is a no-op because readOnly blocks typing. Taps still reach
            // birthdateInteractionSource, which is what opens the dialog.
            OutlinedTextField(
                value = birthdateDisplay,
                onValueChange = {}, // read-only
                readOnly = true,
                label = { Text(birthdateLabel) },
                isError = state.birthdateError != null,
                supportingText = state.birthdateError?.let { err ->
                    { Text(stringResource(err)) }
                },
                interactionSource = birthdateInteractionSource,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("onboarding_birthdate_field")
                    .semantics { contentDescription = birthdateLabel },
            )

            // ── Sex selector ──────────────────────────────────────────────────────
            Text(
                text = stringResource(R.string.onboarding_sex_label),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
            )
            SingleChoiceSegmentedButtonRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("onboarding_sex_field"),
            ) {
                // itemShape(index, count) rounds only the outer corners of the first and last
                // segment. Index and count must match the number of segments in the row.
                SegmentedButton(
                    selected = state.sex == BabySex.MALE,
                    onClick = { onSexChange(BabySex.MALE) },
                    shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
                    modifier = Modifier.testTag("onboarding_sex_male"),
                    enabled = !state.isSubmitting,
                    label = boyLabel,
                )
                SegmentedButton(
                    selected = state.sex == BabySex.FEMALE,
                    onClick = { onSexChange(BabySex.FEMALE) },
                    shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
                    modifier = Modifier.testTag("onboarding_sex_female"),
                    enabled = !state.isSubmitting,
                    label = girlLabel,
                )
            }
            // SingleChoiceSegmentedButtonRow has no supportingText slot, so the sex error is drawn
            // as a separate Text in the error colour.
            if (state.sexError != null) {
                Text(
                    text = stringResource(state.sexError),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
    }

    // ── Material3 DatePickerDialog ────────────────────────────────────────────────
    if (showDatePicker.value) {
        // Only days within the ViewModel-provided inclusive UTC-midnight bounds are selectable.
        val datePickerState = rememberContentDatePickerState(
            initialSelectedDateMillis = state.birthdateMs,
            selectableDates = object : SelectableDates {
                // DatePicker asks about each day by its UTC-midnight millis, and both bounds are
                // inclusive. With min 0 and max 86_400_000, exactly two days are selectable.
                override fun isSelectableDate(utcTimeMillis: Long) =
                    utcTimeMillis in state.pickerMinUtcMs..state.pickerMaxUtcMs
            },
        )
        // Confirm is enabled only while a date is selected, so this dialog never passes null to
        // onBirthdateChange. showDatePicker is saveable, so an open dialog comes back after a
        // configuration change.
        DatePickerDialog(
            onDismissRequest = { showDatePicker.value = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        onBirthdateChange(datePickerState.selectedDateMillis)
                        showDatePicker.value = false
                    },
                    enabled = datePickerState.selectedDateMillis != null,
                ) { okButtonText() }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker.value = false }) {
                    cancelButtonText()
                }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }
}

// ── Previews ──────────────────────────────────────────────────────────────────

/** Empty-state preview. */
@PreviewPhoneLight
@PreviewTabletLight
@Composable
private fun OnboardingScreenContentEmptyPreview() {
    BabyMonitoTheme {
        @Suppress("InvertToExtension")
        OnboardingScreenContent(
            state = OnboardingUiState(),
            onNameChange = {},
            onBirthdateChange = {},
            onSexChange = {},
            onSubmit = {},
            onImport = {},
            snackbarHostState = SnackbarHostState(),
        )
    }
}

/** Filled state preview (dark). */
@PreviewPhoneDark
@PreviewTabletDark
@Composable
private fun OnboardingScreenContentFilledPreview() {
    BabyMonitoTheme {
        @Suppress("InvertToExtension")
        OnboardingScreenContent(
            state = OnboardingUiState(
                babyName = "Luca",
                sex = BabySex.MALE,
            ),
            onNameChange = {},
            onBirthdateChange = {},
            onSexChange = {},
            onSubmit = {},
            onImport = {},
            snackbarHostState = SnackbarHostState(),
        )
    }
}

/** Error state preview (light). */
@PreviewPhoneLight
@PreviewTabletLight
@Composable
private fun OnboardingScreenContentErrorPreview() {
    // Every error id is set with an empty name, so all three error texts render at once.
    BabyMonitoTheme {
        @Suppress("InvertToExtension")
        OnboardingScreenContent(
            state = OnboardingUiState(
                babyName = "",
                nameError = R.string.onboarding_baby_name_error_empty,
                birthdateError = R.string.onboarding_birthdate_error_required,
                sexError = R.string.onboarding_sex_error_required,
            ),
            onNameChange = {},
            onBirthdateChange = {},
            onSexChange = {},
            onSubmit = {},
            onImport = {},
            snackbarHostState = SnackbarHostState(),
        )
    }
}
