/*
 * This sheet reports the result of a finished import as a check-mark header, one imported/skipped
 * line per data type, a pluralized line for updated preferences, and a Close button. Every number
 * is read from ImportTallies, and the sheet keeps no state beyond the remembered sheet state. The
 * Close button, a swipe-down and a scrim tap all call onClose, and the caller is the one that
 * removes the sheet from composition.
 */
package com.zenravan.babymonito.feature.datatransfer.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.datatransfer.data.ImportMode
import com.zenravan.babymonito.feature.datatransfer.data.ImportTallies

/**
 * "What was imported" bottom sheet listing imported and skipped counts per data type.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ImportSummarySheet(
    tallies: ImportTallies,
    mode: ImportMode,
    onClose: () -> Unit,
) {
    // skipPartiallyExpanded = true opens the sheet fully, so all six tally lines and the Close
    // button show without a drag.
    val state = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onClose,
        sheetState = state,
        modifier = Modifier.testTag("import_summary_sheet"),
    ) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The null contentDescription marks the icon as decorative, so accessibility reads
                // only the title next to it.
                Icon(
                    imageVector = Icons.Filled.CheckCircle,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(Modifier.size(8.dp))
                Text(
                    text = stringResource(R.string.import_summary_title),
                    style = MaterialTheme.typography.titleMedium,
                    modifier =
                        Modifier.semantics {
                            // The polite live region lets screen readers announce the completed
                            // import when the sheet appears.
                            liveRegion = LiveRegionMode.Polite
                        },
                )
            }
            // Unlike the preview counts, the summary includes babies, and each type reports both
            // imported and skipped counts.
            TallyLine(R.string.import_summary_babies, tallies.babiesImported, tallies.babiesSkipped)
            TallyLine(R.string.import_summary_feedings, tallies.feedingsImported, tallies.feedingsSkipped)
            TallyLine(R.string.import_summary_diapers, tallies.diapersImported, tallies.diapersSkipped)
            TallyLine(R.string.import_summary_weights, tallies.weightsImported, tallies.weightsSkipped)
            TallyLine(R.string.import_summary_medication_notes, tallies.medicationNotesImported, tallies.medicationNotesSkipped)
            TallyLine(R.string.import_summary_daily_cares, tallies.dailyCaresImported, tallies.dailyCaresSkipped)
            // tallies.preferencesUpdated is passed twice, first to choose the plural form and then
            // as the value shown, so 0, 1 and 5 can each get the right wording for the locale.
            Text(
                text =
                    pluralStringResource(
                        R.plurals.import_summary_preferences,
                        tallies.preferencesUpdated,
                        tallies.preferencesUpdated,
                    ),
                style = MaterialTheme.typography.bodyMedium,
            )
            Button(
                onClick = onClose,
                modifier = Modifier.fillMaxWidth(),
            ) {
                ImportSummaryCloseText()
            }
        }
    }
}

/**
 * labelRes must name a string with two placeholders, imported first and skipped second; for
 * example, feedingsImported 10 and feedingsSkipped 2 fill the template with 10 and then 2.
 */
@Composable
private fun TallyLine(
    labelRes: Int,
    imported: Int,
    skipped: Int,
) {
    Text(
        text = stringResource(labelRes, imported, skipped),
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * This is a RowScope extension because it is only used in the Close button's content slot.
 */
@Composable
private fun RowScope.ImportSummaryCloseText() {
    Text(stringResource(R.string.import_summary_close))
}
