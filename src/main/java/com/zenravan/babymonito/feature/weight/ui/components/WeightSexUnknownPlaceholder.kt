/*
 * Lays out a centred icon, title, description and button in one column, and hands its only
 * interaction, the button tap, straight to the caller's callback. Nothing here reads the baby or
 * its sex, so the decision to show this placeholder belongs to the caller.
 */
package com.zenravan.babymonito.feature.weight.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.MonitorWeight
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R

/**
 * Shown instead of the chart when the active baby has no sex: the WHO curves depend on it, so the
 * button leads to the profile settings.
 */
@Composable
fun WeightSexUnknownPlaceholder(
    onNavigateToSettings: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Padding comes after the caller's modifier, so it sits inside any size the caller sets. The
    // 12 dp gaps stay fixed, and the whole group is centred when the column is taller than its
    // content.
    Column(
        modifier = modifier.padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // This icon has a content description, so screen readers announce it along with the two
        // texts.
        Icon(
            imageVector = Icons.Outlined.MonitorWeight,
            contentDescription = stringResource(R.string.weight_sex_unknown_cd),
            modifier = Modifier.size(48.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = stringResource(R.string.weight_sex_unknown_title),
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        Text(
            text = stringResource(R.string.weight_sex_unknown_description),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // The button only forwards the tap to the navigation callback.
        Button(
            onClick = onNavigateToSettings,
            content = ComposableSingletonsWeightSexUnknownPlaceholder.settingsCtaLabel,
        )
    }
}
