/*
 * Previews DisclaimerDialog twice with identical inputs: a no-op acknowledge callback and
 * acknowledging set to false.
 */
package com.zenravan.babymonito.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview

@Preview
@Composable
fun DisclaimerDialogPreviewFirst() {
    DisclaimerDialog(
        onAcknowledge = {},
        acknowledging = false
    )
}

@Preview
@Composable
fun DisclaimerDialogPreviewSecond() {
    DisclaimerDialog(
        onAcknowledge = {},
        acknowledging = false
    )
}
