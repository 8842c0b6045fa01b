package com.zenravan.babymonito.ui.components

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.window.DialogProperties
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode

/**
 * Avertissement à propos de la vérification d'identité Google (sideloading).
 *
 * Action principale = **OK** (appelle `onConfirm`). Le premier bouton secondaire ouvre
 * keepandroidopen.org ; le second ouvre la section « Solutions » de la doc FreeDroidWarn.
 *
 * `AlertDialog` M3 avec hooks `testTag("google_warning_*")` ; les URL sont ouvertes via un
 * `Intent` VIEW.
 */
@Composable
fun GoogleVerificationWarningDialog(
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The click lambdas are remembered per context, so a new context rebuilds them instead of
    // launching from a stale one.
    val context = LocalContext.current

    // Both link buttons sit in the dismiss slot but never call onDismiss, so the dialog stays open
    // after the browser returns.
    AlertDialog(
        onDismissRequest = onDismiss, // tap extérieur / Back = dismiss
        confirmButton = {
            TextButton(onClick = onConfirm, modifier = Modifier.testTag("google_warning_ok")) {
                OkButtonLabel()
            }
        },
        dismissButton = {
            val openDetails = remember(context) { { openUrl(context, URL_KEEP_ANDROID_OPEN) } }
            TextButton(onClick = openDetails, modifier = Modifier.testTag("google_warning_details")) {
                MoreInfoButtonLabel()
            }
            val openSolution = remember(context) { { openUrl(context, URL_FREEDROIDWARN_SOLUTIONS) } }
            TextButton(onClick = openSolution, modifier = Modifier.testTag("google_warning_solution")) {
                SolutionButtonLabel()
            }
        },
        modifier = modifier,
        text = { WarningMessage() },
        properties =
            DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
            ),
    )
}

/**
 * Ouvre une URL externe dans le navigateur du device.
 *
 * Le flag `FLAG_ACTIVITY_NEW_TASK` permet l'ouverture depuis un contexte hors activité.
 * Toute erreur au lancement (ex. aucun navigateur) est journalisée puis ignorée.
 */
private fun openUrl(
    context: Context,
    url: String,
) {
    val intent =
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Without this flag, starting an activity from a non-activity context throws instead
            // of opening the browser.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    // A failure leaves the dialog open. Neither onConfirm nor onDismiss is called, and the user
    // sees no message.
    runCatching { context.startActivity(intent) }
        .onFailure { Log.w(TAG, "ouverture d'URL impossible (aucun navigateur ?) — non-fatal", it) }
}

@Preview(name = "Light")
@Composable
private fun GoogleVerificationWarningDialogLightPreview() {
    // The theme mode is forced so each preview renders the same whatever the system setting.
    BabyMonitoTheme(themeMode = ThemeMode.LIGHT) {
        GoogleVerificationWarningDialogLightContent()
    }
}

@Preview(name = "Dark")
@Composable
private fun GoogleVerificationWarningDialogDarkPreview() {
    BabyMonitoTheme(themeMode = ThemeMode.DARK) {
        GoogleVerificationWarningDialogDarkContent()
    }
}

private const val TAG = "GoogleWarningDialog"
private const val URL_KEEP_ANDROID_OPEN = "https://keepandroidopen.org"
/**
 * The #solutions fragment jumps straight to that README section.
 */
private const val URL_FREEDROIDWARN_SOLUTIONS =
    "https://github.com/woheller69/FreeDroidWarn?tab=readme-ov-file#solutions"
