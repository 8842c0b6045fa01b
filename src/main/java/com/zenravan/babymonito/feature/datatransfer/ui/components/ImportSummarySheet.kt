package com.zenravan.babymonito.feature.datatransfer.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R

/**
 * The RowScope receiver restricts calls to Row content, like a button's content lambda.
 */
@Composable
private fun RowScope.ImportSummaryCloseText() {
    Text(stringResource(R.string.import_summary_close))
}
