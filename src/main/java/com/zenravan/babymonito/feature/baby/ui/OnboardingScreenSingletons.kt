/*
 * Supplies the onboarding screen's button and sex-choice labels as top-level composable lambdas,
 * and three previews that render OnboardingScreenContent with an empty, a filled and an error
 * state. Each label is a single top-level val, so every use shares the same lambda instance. The
 * previews pass no-op callbacks, so they show layout only and never change state.
 */
package com.zenravan.babymonito.feature.baby.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.data.BabySex

/**
 * The RowScope receiver matches the content slot type of Material3 buttons, so this can be passed
 * straight as a button's content.
 */
internal val importButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.onboarding_import_cta))
}
/**
 * Without a receiver, this fits plain composable label slots where no RowScope is supplied.
 */
internal val boyLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.onboarding_sex_boy))
}
internal val girlLabel: @Composable () -> Unit = {
    Text(stringResource(R.string.onboarding_sex_girl))
}
internal val okButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.dialog_ok))
}
internal val cancelButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.dialog_cancel))
}

@Preview
@Composable
private fun OnboardingScreenEmptyPreview() {
    // The picker range runs from 0 to Long.MAX_VALUE, so no birthdate is rejected as out of range.
    // Fields not given here keep their OnboardingUiState defaults.
    OnboardingScreenContent(
        state = OnboardingUiState(
            pickerMinUtcMs = 0L,
            pickerMaxUtcMs = Long.MAX_VALUE
        ),
        onNameChange = {},
        onBirthdateChange = {},
        onSexChange = {},
        onSubmit = {},
        onImport = {},
        snackbarHostState = remember { SnackbarHostState() }
    )
}

@Preview
@Composable
private fun OnboardingScreenFilledPreview() {
    // Uses a fixed epoch-millisecond birthdate so the preview renders the same each time. No error
    // resources are set, and isFormValid is true.
    OnboardingScreenContent(
        state = OnboardingUiState(
            babyName = "Alma",
            birthdateMs = 1_700_000_000_000L,
            pickerMinUtcMs = 0L,
            pickerMaxUtcMs = Long.MAX_VALUE,
            isFormValid = true,
            sex = BabySex.FEMALE
        ),
        onNameChange = {},
        onBirthdateChange = {},
        onSexChange = {},
        onSubmit = {},
        onImport = {},
        snackbarHostState = remember { SnackbarHostState() }
    )
}

@Preview
@Composable
private fun OnboardingScreenErrorPreview() {
    // All three error resources are set with isFormValid false, so every field error shows at
    // once.
    OnboardingScreenContent(
        state = OnboardingUiState(
            babyName = "",
            birthdateMs = null,
            nameError = R.string.onboarding_baby_name_error_empty,
            birthdateError = R.string.onboarding_birthdate_error_required,
            pickerMinUtcMs = 0L,
            pickerMaxUtcMs = Long.MAX_VALUE,
            isFormValid = false,
            sex = null,
            sexError = R.string.onboarding_sex_error_required
        ),
        onNameChange = {},
        onBirthdateChange = {},
        onSexChange = {},
        onSubmit = {},
        onImport = {},
        snackbarHostState = remember { SnackbarHostState() }
    )
}
