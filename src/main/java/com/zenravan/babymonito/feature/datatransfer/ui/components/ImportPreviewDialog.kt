/*
 * The dialog shows what a previewed import file contains before the user commits to it, and
 * reports the choice through onContinue or onDismiss. Metadata comes from the manifest (export
 * date, app version), while the baby name, device label and record counts come from the preview
 * itself. Every string that originates in the file goes through sanitizeForDisplay with a length
 * cap before it reaches a Text. Each line sets its contentDescription to its own visible text, and
 * the title is a polite live region, so screen readers announce the dialog when it opens.
 */
package com.zenravan.babymonito.feature.datatransfer.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.SecureFlagPolicy
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.core.util.formatPattern
import com.zenravan.babymonito.feature.datatransfer.data.ImportPreview
import java.time.OffsetDateTime

@Composable
fun ImportPreviewDialog(preview: ImportPreview, onContinue: () -> Unit, onDismiss: () -> Unit) {
    val manifest = preview.manifest
    val counts = preview.counts

    // Labels taken from the imported file are sanitized before display; if the
    // export date can't be parsed, the sanitized raw value is shown instead.
    val patternDate = stringResource(R.string.pattern_export_date)
    val contentLocale = rememberContentLocale()
    // Any exception thrown while parsing or formatting is caught, so a createdAt string without an
    // offset, which OffsetDateTime.parse rejects, falls back to the sanitized raw value capped at
    // 64 characters; the getOrDefault argument is evaluated even when parsing succeeds.
    val exportDateLabel = runCatching {
        formatPattern(OffsetDateTime.parse(manifest.createdAt), patternDate, contentLocale)
    }.getOrDefault(sanitizeForDisplay(manifest.createdAt, 64))

    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("import_preview_dialog"),
        // Blocks screenshots and screen recording of the preview.
        properties = DialogProperties(securePolicy = SecureFlagPolicy.SecureOn, usePlatformDefaultWidth = true),
        title = { ImportPreviewTitleText() },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // The formatted date, or the fallback, is placed into the localized template, so
                // the label wording always comes from resources.
                val exportDateText = stringResource(R.string.import_preview_export_date, exportDateLabel)
                // The contentDescription is set to exactly the visible string, so accessibility
                // services read the same text that is on screen.
                Text(exportDateText, modifier = Modifier.semantics { contentDescription = exportDateText })
                val appVersionText = stringResource(
                    R.string.import_preview_app_version,
                    sanitizeForDisplay(manifest.appVersion, 32),
                )
                Text(appVersionText, modifier = Modifier.semantics { contentDescription = appVersionText })
                // An empty baby name or device label leaves out the whole line rather than showing
                // a template with a blank value.
                if (preview.babyName.isNotEmpty()) {
                    val babyNameText = stringResource(
                        R.string.import_preview_baby_name,
                        sanitizeForDisplay(preview.babyName, 64),
                    )
                    Text(babyNameText, modifier = Modifier.semantics { contentDescription = babyNameText })
                }
                if (preview.deviceLabel.isNotEmpty()) {
                    val deviceText = stringResource(
                        R.string.import_preview_device,
                        sanitizeForDisplay(preview.deviceLabel, 64),
                    )
                    Text(deviceText, modifier = Modifier.semantics { contentDescription = deviceText })
                }
                // The counts template takes feedings, diapers, weights, medication notes and daily
                // cares in that order, and its placeholders must match; babies and preferences are
                // not part of this line.
                val countsText = stringResource(
                    R.string.import_preview_counts,
                    counts.feedings,
                    counts.diapers,
                    counts.weights,
                    counts.medicationNotes,
                    counts.dailyCares,
                )
                Text(
                    countsText,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.semantics { contentDescription = countsText },
                )
                // Number of preferences the backup can restore.
                val preferencesText = pluralStringResource(
                    R.plurals.import_preview_preferences,
                    counts.preferencesRestorable,
                    counts.preferencesRestorable,
                )
                // The preferences count above is passed twice, once to choose the plural form and
                // once as the format argument, so a count of 1 and a count of 3 can use different
                // wording; the smaller, onSurfaceVariant style keeps this line below the record
                // counts in emphasis.
                Text(
                    preferencesText,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.semantics { contentDescription = preferencesText },
                )
            }
        },
        confirmButton = {
            TextButton(onClick = onContinue) {
                ImportPreviewContinueText()
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                ImportPreviewCancelText()
            }
        },
    )
}

@Composable
private fun ImportPreviewTitleText() {
    // The polite live region makes screen readers announce the title when the dialog appears,
    // without interrupting speech already in progress.
    Text(
        text = stringResource(R.string.import_preview_title),
        modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
    )
}

/**
 * This is a RowScope extension because it is called inside the TextButton content slot.
 */
@Composable
private fun RowScope.ImportPreviewContinueText() {
    Text(stringResource(R.string.import_preview_continue))
}

/**
 * It reuses the shared dialog_cancel string rather than a preview-specific one.
 */
@Composable
private fun RowScope.ImportPreviewCancelText() {
    Text(stringResource(R.string.dialog_cancel))
}
