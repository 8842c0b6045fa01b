package com.zenravan.babymonito.feature.settings.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.baby.data.BabySex
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme

@Composable
private fun BabySectionTitle() =
    Text(stringResource(R.string.settings_baby_section))

/**
 * The auto-mirrored arrow flips in right-to-left layouts, and the description lets screen readers
 * announce it.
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

/**
 * These reuse the onboarding strings, so editing that text changes both screens.
 */
@Composable
private fun SexBoyLabel() =
    Text(stringResource(R.string.onboarding_sex_boy))

@Composable
private fun SexGirlLabel() =
    Text(stringResource(R.string.onboarding_sex_girl))

/**
 * The RowScope receiver means this can only be called inside a row-scoped content lambda, such as
 * a button's.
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

@Preview(showBackground = true)
@Composable
private fun SettingsProfileContentPreview() {
    // Light theme with dynamic color off keeps the preview the same on every machine, since
    // dynamic color follows the device wallpaper.
    BabyMonitoTheme(darkTheme = false, dynamicColor = false) {
        // The widest date bounds keep the sample birth date always in range, and the flags show a
        // loaded, valid, savable form with the picker closed.
        SettingsProfileContent(
            uiState = SettingsProfileUiState(
                babyName = "Léa",
                birthDateMillis = 1_700_000_000_000L,
                isLoaded = true,
                showDatePicker = false,
                minBirthDateMillis = 0L,
                maxBirthDateMillis = Long.MAX_VALUE,
                isNameValid = true,
                isSaveEnabled = true,
                selectedSex = BabySex.FEMALE
            ),
            onNameChange = {},
            onBirthDateChange = {},
            onSexChange = {},
            onDatePickerVisibilityChange = {},
            onSave = {},
            onBack = {}
        )
    }
}
