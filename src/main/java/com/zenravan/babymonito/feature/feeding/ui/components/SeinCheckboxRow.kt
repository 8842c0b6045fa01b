/*
 * Draws one selectable card for a Sein: tapping the header row toggles it, and while it is checked
 * a duration field slides in below. All state comes from the caller (checked, order, dureeMinutes,
 * dureeError) and changes only leave through onCheckedChange and onDureeChanged, so nothing
 * updates until the caller passes the new values back in. When an order is given, it appears as a
 * numbered badge and is also built into the spoken description. The visual children are hidden
 * from accessibility, so the row reads as a single checkbox.
 */
package com.zenravan.babymonito.feature.feeding.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.ui.components.OrganicCheckCircle

private val CardShape = RoundedCornerShape(16.dp)

@Composable
fun SeinCheckboxRow(
    sein: Sein,
    checked: Boolean,
    order: SeinOrder?,
    dureeMinutes: String,
    dureeError: Int?,
    onCheckedChange: (Boolean) -> Unit,
    onDureeChanged: (String) -> Unit,
    enabled: Boolean = true,
    modifier: Modifier = Modifier,
) {
    val haptic = LocalHapticFeedback.current
    val titleRes = if (sein == Sein.GAUCHE) R.string.feeding_chrono_sein_gauche else R.string.feeding_chrono_sein_droite
    val cdRes = if (sein == Sein.GAUCHE) R.string.feeding_chrono_sein_gauche_cd else R.string.feeding_chrono_sein_droite_cd
    // Null when order is null; otherwise SeinOrder.FIRST maps to the "first" string and SECOND to
    // the "second" string, and the when has no other branch.
    val orderText = order?.let {
        stringResource(
            when (it) {
                SeinOrder.FIRST -> R.string.feeding_manual_sein_order_first
                SeinOrder.SECOND -> R.string.feeding_manual_sein_order_second
            }
        )
    }
    // With an order, the base description and the order text are formatted into one combined
    // string; without one, the base description is used alone.
    val cd = orderText?.let {
        stringResource(R.string.feeding_manual_sein_cd_with_order, stringResource(cdRes), it)
    } ?: stringResource(cdRes)
    val durationLabelRes = if (sein == Sein.GAUCHE) {
        R.string.feeding_edit_duration_gauche_label
    } else {
        R.string.feeding_edit_duration_droite_label
    }

    val primary = MaterialTheme.colorScheme.primary
    val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
    val onSurface = MaterialTheme.colorScheme.onSurface
    val onSurfaceVariant = MaterialTheme.colorScheme.onSurfaceVariant

    // Fades over 300 ms to a primary tint at 6% alpha when checked and back to surfaceVariant when
    // unchecked, so every toggle animates the card colour.
    val cardBg by animateColorAsState(
        targetValue = if (checked) primary.copy(alpha = 0.06f) else surfaceVariant,
        animationSpec = tween(300),
        label = "seinCardBg",
    )

    // The caller's modifier comes first in the chain, so any padding it adds sits outside the
    // card's own padding, shadow and background, which all share CardShape.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .shadow(2.dp, CardShape, ambientColor = Color.Black.copy(alpha = 0.06f), spotColor = Color.Black.copy(alpha = 0.06f))
            .background(cardBg, CardShape),
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The whole row is the toggle target, at least 48 dp tall. When enabled is false, taps
            // do nothing. On a tap, haptic feedback fires before onCheckedChange receives the new
            // value. Merging the descendants with cd makes screen readers announce one checkbox
            // that carries the order.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .toggleable(
                        value = checked,
                        enabled = enabled,
                        role = Role.Checkbox,
                        onValueChange = {
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            onCheckedChange(it)
                        },
                    )
                    .semantics(mergeDescendants = true) { contentDescription = cd }
                    .padding(horizontal = 12.dp, vertical = 13.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                // Its semantics are cleared so the check circle adds nothing to the merged
                // description.
                OrganicCheckCircle(checked = checked, modifier = Modifier.clearAndSetSemantics { })
                Spacer(Modifier.width(12.dp))
                // The title is drawn in onSurfaceVariant while checked and in onSurface otherwise.
                Text(
                    text = stringResource(titleRes),
                    style = MaterialTheme.typography.titleMedium,
                    color = if (checked) onSurfaceVariant else onSurface,
                )
                if (order != null) {
                    Spacer(Modifier.width(8.dp))
                    // The badge shows "1" for FIRST and "2" for SECOND. Its semantics are cleared
                    // because cd already states the order.
                    Badge(modifier = Modifier.clearAndSetSemantics { }) {
                        Text(if (order == SeinOrder.FIRST) "1" else "2")
                    }
                }
            }

            // The field is composed only while checked. Unchecking animates it out, but this code
            // does not clear dureeMinutes, so the field shows whatever the caller still passes
            // when it is checked again.
            AnimatedVisibility(visible = checked) {
                // Each edit passes the raw text to onDureeChanged without filtering, because the
                // Number keyboard is only a hint. dureeError is a string resource id: when it is
                // non-null, the field turns to its error state and shows that message underneath.
                OutlinedTextField(
                    value = dureeMinutes,
                    onValueChange = onDureeChanged,
                    label = { Text(stringResource(durationLabelRes)) },
                    placeholder = { Text("0") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    isError = dureeError != null,
                    supportingText = dureeError?.let { { Text(stringResource(it)) } },
                    enabled = enabled,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp)
                        .padding(bottom = 12.dp),
                )
            }
        }
    }
}
