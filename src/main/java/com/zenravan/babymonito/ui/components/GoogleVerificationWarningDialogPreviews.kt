/*
 * Defines small Text composables for a warning message and button labels, and previews
 * GoogleVerificationWarningDialog with no-op confirm and dismiss callbacks.
 */
package com.zenravan.babymonito.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.zenravan.babymonito.ui.theme.BabyTheme
import org.woheller69.freeDroidWarn.R

/**
 * The message string comes from the freeDroidWarn library's R class, not the app's own resources.
 */
@Composable
internal fun WarningMessage() = Text(
    text = stringResource(R.string.dialog_Warning),
    style = MaterialTheme.typography.bodyLarge,
    color = MaterialTheme.colorScheme.onSurface
)

/**
 * RowScope receivers mean these labels can only be called inside a Row-scoped lambda, such as a
 * button's content; this one alone reads the app's R.
 */
@Composable
internal fun RowScope.OkButtonLabel() = Text(
    text = stringResource(com.zenravan.babymonito.R.string.dialog_ok)
)

@Composable
internal fun RowScope.MoreInfoButtonLabel() = Text(
    text = stringResource(R.string.dialog_more_info)
)

@Composable
internal fun RowScope.SolutionButtonLabel() = Text(
    text = stringResource(R.string.solution),
    color = BabyTheme.extraColors.warningAccent
)

@Preview
@Composable
fun GoogleVerificationWarningDialogLightContent() {
    GoogleVerificationWarningDialog(
        onConfirm = {},
        onDismiss = {}
    )
}

@Preview
@Composable
fun GoogleVerificationWarningDialogDarkContent() {
    GoogleVerificationWarningDialog(
        onConfirm = {},
        onDismiss = {}
    )
}
