package com.zenravan.babymonito.ui.components

import androidx.annotation.StringRes
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.DialogProperties
import com.zenravan.babymonito.R
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode

/**
 * Disclaimer dialog that can only be closed through its CTA.
 *
 * It is a pure-presentation composable: the caller supplies the CTA action.
 *
 * The CTA disables itself while [acknowledging] is true, so a rapid double-tap cannot fire the
 * action twice.
 *
 * Accepts two optional overrides:
 *  - [messageRes] — swaps the generic disclaimer body for other copy.
 *  - [ctaRes]     — swaps the generic "I understand" label for another CTA label.
 */
@Composable
fun DisclaimerDialog(
    onAcknowledge: () -> Unit,
    acknowledging: Boolean,
    @StringRes messageRes: Int = R.string.disclaimer_message,
    @StringRes ctaRes: Int = R.string.disclaimer_cta_understood,
    modifier: Modifier = Modifier,
) {
    // Neither back press nor a tap outside the dialog dismisses it; the user must tap the CTA.
    val dialogProperties = DialogProperties(
        dismissOnClickOutside = false,
        dismissOnBackPress = false,
    )
    // With title = null, the dialog shows only the message body and the single CTA.
    AlertDialog(
        // No-op dismissal: only the CTA closes the dialog.
        onDismissRequest = {},
        modifier = modifier,
        title = null,
        text = {
            Text(
                text = stringResource(messageRes),
                style = MaterialTheme.typography.bodyLarge,
                color = MaterialTheme.colorScheme.onSurface,
            )
        },
        confirmButton = {
            val ctaState = stringResource(
                if (acknowledging) {
                    // Used while acknowledging is true, which is also when the button is disabled.
                    R.string.disclaimer_cta_state_writing
                } else {
                    R.string.disclaimer_cta_state_ready
                }
            )
            TextButton(
                onClick = onAcknowledge,
                modifier = Modifier
                    .testTag("disclaimer_cta")
                    // Polite live region + state description so TalkBack announces the
                    // busy state when the button disables itself.
                    .semantics(mergeDescendants = false) {
                        // Polite waits for current speech to finish instead of interrupting it.
                        liveRegion = LiveRegionMode.Polite
                        // ctaState is recomputed whenever acknowledging changes, so the live
                        // region announces each switch between the ready and writing strings.
                        stateDescription = ctaState
                    },
                enabled = !acknowledging,
            ) {
                // The visible label stays the same while busy; the busy or ready state is exposed
                // only through stateDescription.
                Text(stringResource(ctaRes))
            }
        },
        properties = dialogProperties,
    )
}

@Preview(name = "DisclaimerDialog — Light", showBackground = true)
@Composable
private fun DisclaimerDialogLightPreview() {
    BabyMonitoTheme(themeMode = ThemeMode.LIGHT) {
        // Only the ready, enabled state is previewed; passing acknowledging = true would show the
        // disabled CTA.
        DisclaimerDialog(onAcknowledge = {}, acknowledging = false)
    }
}

@Preview(name = "DisclaimerDialog — Dark", showBackground = true)
@Composable
private fun DisclaimerDialogDarkPreview() {
    BabyMonitoTheme(themeMode = ThemeMode.DARK) {
        DisclaimerDialog(onAcknowledge = {}, acknowledging = false)
    }
}
