/*
 * Collects a passphrase in a secure dialog for either an export or an import flow and hands it to
 * the caller as an NFC-normalized CharArray. The typed text lives in remembered CharArray state.
 * Each edit swaps in a new array and zero-fills the old one. Confirming or leaving composition
 * wipes whatever array is current. Export asks for the passphrase twice and draws a four-segment
 * strength bar. Import asks once. In both, the confirm button is enabled only once the code-point
 * length reaches CryptoConstants.MIN_PASSPHRASE_LENGTH.
 */
package com.zenravan.babymonito.feature.datatransfer.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy

import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.crypto.CryptoConstants

import kotlin.collections.listOf

/**
 * Mode-driven entry-point composable choosing between the polished export
 * dialog and the simpler import dialog.
 *
 * @param mode   which dialog flow to render.
 * @param onConfirm invoked with a fresh `CharArray` on user confirmation.
 *   The caller should `fill('\u0000')` the array once it is done with it.
 *   The dialog itself wipes its own internal buffer immediately before
 *   invoking [onConfirm] — but the consumer-owned copy (the one passed to
 *   the callback) is the consumer's responsibility.
 * @param onDismiss  invoked when the user cancels or the dialog is closed.
 *
 * `testTag` markers:
 *  - `passphrase_dialog_export`
 *  - `passphrase_dialog_import`
 */
@Composable
fun PassphrasePromptDialog(
    mode: PassphraseDialogMode,
    onConfirm: (CharArray) -> Unit,
    onDismiss: () -> Unit,
) {
    // The mode alone picks which private dialog is composed; both receive the same callbacks
    // unchanged.
    when (mode) {
        PassphraseDialogMode.EXPORT -> ExportPassphraseDialog(
            onConfirm = onConfirm,
            onDismiss = onDismiss,
        )
        PassphraseDialogMode.IMPORT -> ImportPassphraseDialog(
            onConfirm = onConfirm,
            onDismiss = onDismiss,
        )
    }
}

/**
 * Keeps two arrays so it can compare the passphrase with its confirmation; it only hands over the
 * first one, normalized, after wiping both.
 */
@Composable
private fun ExportPassphraseDialog(
    onConfirm: (CharArray) -> Unit,
    onDismiss: () -> Unit,
) {
    // CharArray siblings of the TextFields, wiped on dispose / confirm.
    val passphrase = remember { mutableStateOf(CharArray(0)) }
    // The confirmation copy follows the same replace-then-wipe rule as the passphrase array.
    val confirm = remember { mutableStateOf(CharArray(0)) }
    // Keyed on Unit, so the effect is set up once per entry into composition. onDispose runs when
    // the dialog leaves composition and reads .value at that moment, so it wipes the latest
    // arrays, not the ones from the first composition.
    DisposableEffect(Unit) {
        onDispose {
            passphrase.value.fill('\u0000')
            confirm.value.fill('\u0000')
        }
    }

    // Snapshots read during this composition; the derived flags below and the field values all
    // come from these same two arrays.
    val pp = passphrase.value
    val cf = confirm.value
    // Compares NFC forms, so a precomposed é and an e followed by a combining acute accent count
    // as a match even though their chars differ.
    val sameNfc =
        java.text.Normalizer.normalize(String(pp), java.text.Normalizer.Form.NFC) ==
            java.text.Normalizer.normalize(String(cf), java.text.Normalizer.Form.NFC)
    // Counts code points, not chars: an emoji stored as a surrogate pair is 2 chars but adds 1 to
    // the count. The isNotEmpty check keeps an empty field out of the length rule, so it shows no
    // error.
    val lengthOk = pp.isNotEmpty() && String(pp).codePointCount(0, pp.size) >= CryptoConstants.MIN_PASSPHRASE_LENGTH
    // Both rules must hold. For example, a passphrase of the right length with an empty
    // confirmation field fails sameNfc, so the button stays disabled.
    val canConfirm = lengthOk && sameNfc
    // Shown only after something is typed into the confirmation field, so the mismatch error does
    // not appear while that field is still blank.
    val mismatchShown = cf.isNotEmpty() && !sameNfc

    // SecureOn sets the secure flag on the dialog window, so screenshots and screen recordings of
    // the typed passphrase are blocked.
    AlertDialog(
        modifier = Modifier.testTag("passphrase_dialog_export"),
        onDismissRequest = onDismiss,
        title = { Text(text = stringResource(R.string.action_export)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Each keystroke builds a fresh array from the new text, then zero-fills the old
                // one before replacing it. Assigning a new reference is what triggers
                // recomposition.
                OutlinedTextField(
                    value = String(pp),
                    onValueChange = { raw ->
                        val next = raw.toCharArray()
                        passphrase.value.fill('\u0000')
                        passphrase.value = next
                    },
                    label = { Text(text = stringResource(R.string.passphrase_label)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Next,
                    ),
                    isError = pp.isNotEmpty() && !lengthOk,
                    supportingText = if (pp.isNotEmpty() && !lengthOk) {
                        { Text(text = stringResource(R.string.passphrase_too_short)) }
                    } else null,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Reads the same array as the first field, so the bar updates on every edit to the
                // passphrase.
                StrengthBar(pp)
                // imeAction Done on this second field pairs with Next on the first, taking the
                // keyboard from the first field to this one.
                OutlinedTextField(
                    value = String(cf),
                    onValueChange = { raw ->
                        val next = raw.toCharArray()
                        confirm.value.fill('\u0000')
                        confirm.value = next
                    },
                    label = { Text(text = stringResource(R.string.passphrase_confirm_label)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
                    isError = mismatchShown,
                    supportingText = if (mismatchShown) {
                        { Text(text = stringResource(R.string.passphrase_mismatch)) }
                    } else null,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The polite live region lets accessibility services announce this warning without
                // interrupting other speech.
                Text(
                    text = stringResource(R.string.passphrase_warning_no_recovery),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = canConfirm,
                onClick = {
                    // NFC-normalize before handoff.
                    val normalised = java.text.Normalizer.normalize(
                        String(passphrase.value),
                        java.text.Normalizer.Form.NFC,
                    )
                    val out = normalised.toCharArray()
                    passphrase.value.fill('\u0000')
                    passphrase.value = CharArray(0)
                    confirm.value.fill('\u0000')
                    confirm.value = CharArray(0)
                    onConfirm(out)
                },
                content = { Text(text = stringResource(R.string.dialog_ok)) },
            )
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                content = { Text(text = stringResource(R.string.dialog_cancel)) },
            )
        },
        properties = DialogProperties(
            securePolicy = SecureFlagPolicy.SecureOn,
            usePlatformDefaultWidth = true,
        ),
    )
}

/**
 * Single-field variant: there is no confirmation field or strength bar, and the button depends on
 * length alone.
 */
@Composable
private fun ImportPassphraseDialog(
    onConfirm: (CharArray) -> Unit,
    onDismiss: () -> Unit,
) {
    // Holds only the current input array. Edits and disposal wipe it the same way as in the export
    // dialog.
    val passphrase = remember { mutableStateOf(CharArray(0)) }
    DisposableEffect(Unit) {
        onDispose { passphrase.value.fill('\u0000') }
    }

    val pp = passphrase.value
    // Uses the same code-point rule as export, so import accepts exactly the lengths that export
    // allowed.
    val lengthOk = pp.isNotEmpty() && String(pp).codePointCount(0, pp.size) >= CryptoConstants.MIN_PASSPHRASE_LENGTH

    // The min-length hint below the field is always shown. isError only turns it red once
    // something shorter than the minimum has been typed.
    AlertDialog(
        modifier = Modifier.testTag("passphrase_dialog_import"),
        onDismissRequest = onDismiss,
        title = { Text(text = stringResource(R.string.action_import)) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = String(pp),
                    onValueChange = { raw ->
                        val next = raw.toCharArray()
                        passphrase.value.fill('\u0000')
                        passphrase.value = next
                    },
                    label = { Text(text = stringResource(R.string.passphrase_label)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.Password,
                        imeAction = ImeAction.Done,
                    ),
                    isError = pp.isNotEmpty() && !lengthOk,
                    supportingText = { Text(text = stringResource(R.string.import_passphrase_min_length_hint)) },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        },
        confirmButton = {
            TextButton(
                enabled = lengthOk,
                onClick = {
                    val normalised = java.text.Normalizer.normalize(
                        String(passphrase.value),
                        java.text.Normalizer.Form.NFC,
                    )
                    val out = normalised.toCharArray()
                    passphrase.value.fill('\u0000')
                    passphrase.value = CharArray(0)
                    onConfirm(out)
                },
                content = { Text(text = stringResource(R.string.dialog_ok)) },
            )
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                content = { Text(text = stringResource(R.string.dialog_cancel)) },
            )
        },
        properties = DialogProperties(
            securePolicy = SecureFlagPolicy.SecureOn,
            usePlatformDefaultWidth = true,
        ),
    )
}

/**
 * POLICY:
 *  - length >= 12 enables "Confirm" submit
 *  - hard-block on < 12 chars is enforced INSIDE [PassphrasePromptDialog]; no
 *    override knob is exposed
 *  - char-class checks (lower / upper / digit / symbol) feed only the 4-segment
 *    strength indicator; NEVER gate submit
 *  - length is measured in code points (so emoji counts as one)
 */
private fun computeStrength(passphrase: CharArray): PassphraseStrength {
    // An empty input lights no segment and skips normalization entirely.
    if (passphrase.isEmpty()) {
        return PassphraseStrength(
            seg1 = false,
            seg2 = false,
            seg3 = false,
            seg4 = false,
        )
    }
    // Length is measured on the NFC form, so a letter plus a combining mark that composes into one
    // character counts as one.
    val nfc = java.text.Normalizer.normalize(
        String(passphrase),
        java.text.Normalizer.Form.NFC,
    )
    val cpLen = nfc.codePointCount(0, nfc.length)
    // These class checks run on the raw chars. Any char that is neither a letter nor a digit,
    // including a space, counts as a symbol.
    val hasLower = passphrase.any { it.isLowerCase() }
    val hasUpper = passphrase.any { it.isUpperCase() }
    val hasDigit = passphrase.any { it.isDigit() }
    val hasSymbol = passphrase.any { !it.isLetterOrDigit() }
    // Counts how many of the four class flags are true, from 0 to 4.
    val classCount = listOf(hasLower, hasUpper, hasDigit, hasSymbol).count { it }
    // Segments are not strictly cumulative. For example, "Abcdefgh1234" has 12 code points and 3
    // classes, so seg1 and seg3 light up but seg2 and seg4 do not. At 16 code points with 3
    // classes, all four light up.
    return PassphraseStrength(
        seg1 = cpLen >= 12,
        seg2 = cpLen >= 14,
        seg3 = cpLen >= 12 && classCount >= 3,
        seg4 = cpLen >= 16 && classCount >= 3,
    )
}

/**
 * Emits its Row and Spacer straight into the caller's Column, so they take part in that Column's
 * spacing.
 */
@Composable
private fun StrengthBar(passphrase: CharArray) {
    val strength = computeStrength(passphrase)
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The list order fixes which segment is drawn left to right: seg1 is leftmost.
        for (on in listOf(strength.seg1, strength.seg2, strength.seg3, strength.seg4)) {
            // weight(1f) gives the four bars equal shares of the row width after the 4dp gaps.
            Box(
                modifier = Modifier
                    .height(4.dp)
                    .weight(1f)
                    .background(
                        if (on) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.surfaceVariant,
                    ),
            )
        }
    }
    // This 2dp gap is added on top of the Column's own 8dp spacing between the bar and the next
    // field.
    Spacer(modifier = Modifier.height(2.dp))
}
