/*
 * Renders a labelled single-choice control for a diaper quantity of 1, 2 or 3. The caller owns the
 * selection: it passes the current value, or null when nothing is chosen yet, and receives the
 * tapped value through onSelected, so the row keeps no state of its own. Each button shows its
 * value as that many small icons of the given kind, adds a check mark when selected, and carries a
 * spoken description built from a string template.
 */
package com.zenravan.babymonito.feature.diaper.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R

@Suppress("LongMethod")
@Composable
fun DiaperQuantityRow(
    labelRes: Int,
    a11yTemplateRes: Int,
    iconKind: DiaperQuantityIconKind,
    selected: Int?,
    onSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = stringResource(labelRes), style = MaterialTheme.typography.labelLarge)
        // Button shapes, icon counts and reported values all come from this list, so index 0 gets
        // the leading segment shape and index 2 the trailing one.
        val options = listOf(1, 2, 3)
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            options.forEachIndexed { index, value ->
                val isSelected = selected != null && selected == value
                // The number is passed as the template's format argument, so screen readers hear a
                // quantity instead of a row of undescribed icons.
                val desc = stringResource(a11yTemplateRes, value)
                // Tapping the already selected button calls onSelected again with the same value;
                // nothing here clears the choice back to null.
                SegmentedButton(
                    selected = isSelected,
                    onClick = { onSelected(value) },
                    shape = SegmentedButtonDefaults.itemShape(index, options.size),
                    modifier =
                        Modifier
                            .defaultMinSize(minHeight = 48.dp)
                            .semantics { contentDescription = desc },
                    icon = {
                        if (isSelected) {
                            // The description is null so the check mark is not read aloud on top
                            // of the button's own description.
                            Icon(
                                imageVector = Icons.Default.Check,
                                contentDescription = null,
                            )
                        }
                    },
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                    ) {
                        // For value 3 this draws three 16dp icons spaced 2dp apart, showing the
                        // quantity without any text.
                        repeat(value) { DiaperQuantityIcon(iconKind) }
                    }
                }
            }
        }
    }
}

@Composable
private fun DiaperQuantityIcon(kind: DiaperQuantityIconKind) {
    // Both kinds are drawn at 16dp with no description and differ only in image and tint.
    when (kind) {
        DiaperQuantityIconKind.URINE ->
            Icon(
                painter = painterResource(R.drawable.ic_water_drops_24),
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.tertiary,
            )
        DiaperQuantityIconKind.STOOL ->
            Icon(
                imageVector = Icons.Outlined.Spa,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
    }
}
