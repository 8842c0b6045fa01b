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
 * One shared lambda instance, so a button's content slot receives the same object on every
 * recomposition. The RowScope receiver matches the content slot of Material3 buttons.
 */
internal val importButtonText: @Composable RowScope.() -> Unit = {
    Text(stringResource(R.string.onboarding_import_cta))
}
/**
 * No RowScope receiver, so this and girlLabel can fill plain composable slots.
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
    // A zero to Long.MAX_VALUE range leaves the birthdate bounds open, so the preview never
    // depends on today's date.
    OnboardingScreenContent(
        uiState = OnboardingUiState(
            minBirthdateMillis = 0L,
            maxBirthdateMillis = Long.MAX_VALUE
        ),
        onNameChange = {},
        onBirthdateChange = {},
        onSexChange = {},
        onSaveClicked = {},
        onCancelClicked = {},
        snackbarHostState = remember { SnackbarHostState() }
    )
}

@Preview
@Composable
private fun OnboardingScreenFilledPreview() {
    OnboardingScreenContent(
        uiState = OnboardingUiState(
            babyName = "Alma",
            birthdateMillis = 1_700_000_000_000L,
            hasPendingProfile = true,
            minBirthdateMillis = 0L,
            maxBirthdateMillis = Long.MAX_VALUE,
            canSave = true,
            selectedSex = BabySex.FEMALE,
            showValidationErrors = true
        ),
        onNameChange = {},
        onBirthdateChange = {},
        onSexChange = {},
        onSaveClicked = {},
        onCancelClicked = {},
        snackbarHostState = remember { SnackbarHostState() }
    )
}

@Preview
@Composable
private fun OnboardingScreenErrorPreview() {
    // All three error resources are set with showValidationErrors true and canSave false, so every
    // field error shows at once.
    OnboardingScreenContent(
        uiState = OnboardingUiState(
            babyName = "",
            birthdateMillis = null,
            babyNameErrorRes = R.string.onboarding_baby_name_error_empty,
            birthdateErrorRes = R.string.onboarding_birthdate_error_required,
            hasPendingProfile = true,
            minBirthdateMillis = 0L,
            maxBirthdateMillis = Long.MAX_VALUE,
            canSave = false,
            selectedSex = null,
            sexErrorRes = R.string.onboarding_sex_error_required,
            showValidationErrors = true
        ),
        onNameChange = {},
        onBirthdateChange = {},
        onSexChange = {},
        onSaveClicked = {},
        onCancelClicked = {},
        snackbarHostState = remember { SnackbarHostState() }
    )
}
