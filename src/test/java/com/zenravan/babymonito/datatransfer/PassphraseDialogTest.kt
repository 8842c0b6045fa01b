/*
 * Shows PassphrasePromptDialog in a bare ComponentActivity and drives it by typing into its fields
 * and reading OK's enabled state. The dialog's mode comes from a mutable state, so setting
 * mode.value recomposes the same dialog from import into export. Export adds a confirmation field.
 * onConfirm's characters are captured as a String to check what the dialog hands over.
 */
package com.zenravan.babymonito.datatransfer

import android.app.Application
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.zenravan.babymonito.feature.datatransfer.ui.components.PassphraseDialogMode
import com.zenravan.babymonito.feature.datatransfer.ui.components.PassphrasePromptDialog
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PassphraseDialogTest {

    /**
     * An empty rule, because the activity is built by Robolectric rather than by the rule.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun shortOrMismatchedPassphrasesAreRefused() {
        val mode = mutableStateOf(PassphraseDialogMode.IMPORT)
        var handed: String? = null
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            PassphrasePromptDialog(mode.value, onConfirm = { handed = String(it) }, onDismiss = {})
        }
        // Found by its label together with a text-input action, which keeps it apart from the
        // "Confirm passphrase" field.
        val field = compose.onNode(hasSetTextAction() and hasText("Passphrase"))
        val ok = compose.onNodeWithText("OK")

        // Import: 5 characters keep OK disabled under the always-shown hint.
        field.performTextInput("abcde")
        compose.onNodeWithText("At least 12 characters").assertExists()
        ok.assertIsNotEnabled()

        // Export asks twice: too short, then entries that differ, are refused.
        mode.value = PassphraseDialogMode.EXPORT
        // Lets the recomposition for export mode finish, so the confirmation field exists before
        // it is looked up.
        compose.waitForIdle()
        val confirm = compose.onNode(hasSetTextAction() and hasText("Confirm passphrase"))
        field.performTextInput("abcde")
        confirm.performTextInput("abcde")
        compose.onNodeWithText("The passphrase must be at least 12 characters long.").assertExists()
        ok.assertIsNotEnabled()
        field.performTextReplacement("correct horse battery")
        // Both entries are long enough but differ by one last character, so only the mismatch
        // message applies.
        confirm.performTextReplacement("correct horse batter")
        compose.onNodeWithText("The passphrases don't match.").assertExists()
        ok.assertIsNotEnabled()

        // Equal entries of 12+ code points pass, handed over in NFC.
        confirm.performTextReplacement("correct horse battery")
        ok.assertIsEnabled().performClick()
        assertEquals("correct horse battery", handed)
    }
}
