/*
 * Renders a tappable warning chip in the error colour and holds no state: when the chip appears
 * and what the tap opens are both decided by the caller.
 */
package com.zenravan.babymonito.feature.weight.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.WarningAmber
import androidx.compose.material3.AssistChip
import androidx.compose.material3.AssistChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zenravan.babymonito.R

/**
 * Chip shown above the chart when the latest measurements fall outside P3..P97; a tap opens the
 * explanation.
 */
@Composable
fun OutlierIndicator(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The icon has no content description because the label already carries the message; the label
    // and the icon share the error colour.
    AssistChip(
        onClick = onClick,
        label = { Text(stringResource(R.string.weight_outlier_indicator_label)) },
        modifier = modifier,
        leadingIcon = {
            Icon(
                imageVector = Icons.Outlined.WarningAmber,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.error,
            )
        },
        colors = AssistChipDefaults.assistChipColors(labelColor = MaterialTheme.colorScheme.error),
    )
}
