package com.zenravan.babymonito.feature.datatransfer.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R

/**
 * The RowScope receiver lets this be called only inside Row content, such as a button's content
 * lambda.
 */
@Composable
private fun RowScope.ImportModeCancelText() {
    Text(stringResource(R.string.dialog_cancel))
}

@Composable
private fun ImportReplaceConfirmTitleText() {
    Text(stringResource(R.string.import_replace_confirm_title))
}

@Composable
private fun RowScope.ImportReplaceConfirmActionText() {
    Text(stringResource(R.string.import_replace_confirm_action))
}

@Composable
private fun RowScope.ImportModeCancelSecondText() {
    Text(stringResource(R.string.dialog_cancel))
}
