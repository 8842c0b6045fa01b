package com.zenravan.babymonito.feature.datatransfer.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics

import com.zenravan.babymonito.R

@Composable
private fun ImportPreviewTitleText() {
    // A polite live region makes screen readers announce this title when its text changes, after
    // any current speech rather than interrupting it.
    Text(
        text = stringResource(R.string.import_preview_title),
        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
    )
}

@Composable
private fun RowScope.ImportPreviewContinueText() {
    Text(stringResource(R.string.import_preview_continue))
}

@Composable
private fun RowScope.ImportPreviewCancelText() {
    Text(stringResource(R.string.dialog_cancel))
}
