/*
 * Draws a stateless two-segment left and right choice. The highlighted segment is the one equal to
 * activeSein, and a tap only reports its Sein through onSeinSelected. The highlight therefore
 * moves only when the caller passes a new activeSein.
 */
package com.zenravan.babymonito.feature.feeding.ui.components

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.feeding.data.Sein

/**
 * Two-choice breast side selector (left / right) of the chrono screen.
 */
@Composable
fun SeinSelector(
    activeSein: Sein,
    onSeinSelected: (Sein) -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // The list order sets each button's index, so GAUCHE gets the leading edge shape and DROITE
    // the trailing one.
    val options = listOf(Sein.GAUCHE, Sein.DROITE)
    SingleChoiceSegmentedButtonRow(modifier = modifier.fillMaxWidth()) {
        options.forEachIndexed { index, sein ->
            val labelRes = if (sein == Sein.GAUCHE) R.string.feeding_chrono_sein_gauche else R.string.feeding_chrono_sein_droite
            // Resolved here because the semantics block below is not composable and cannot call
            // stringResource.
            val cd = stringResource(
                if (sein == Sein.GAUCHE) R.string.feeding_chrono_sein_gauche_cd else R.string.feeding_chrono_sein_droite_cd,
            )
            // Each segment is at least 48 dp tall. The enabled flag applies to both segments at
            // once.
            SegmentedButton(
                selected = sein == activeSein,
                onClick = { onSeinSelected(sein) },
                shape = SegmentedButtonDefaults.itemShape(index, options.size),
                enabled = enabled,
                modifier = Modifier
                    .defaultMinSize(minHeight = 48.dp)
                    .semantics { contentDescription = cd },
            ) {
                Text(stringResource(labelRes))
            }
        }
    }
}
