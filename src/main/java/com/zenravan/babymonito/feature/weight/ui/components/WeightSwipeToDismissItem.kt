/*
 * Draws one measurement as a swipeable row whose swipe state never leaves the settled position. A
 * completed end-to-start swipe only calls onRequestDelete; confirmation, deletion and the
 * isDeleting flag that locks gestures in the meantime all belong to the caller. The date is read
 * from the stored epoch milliseconds in UTC, and both texts use the content locale.
 */
package com.zenravan.babymonito.feature.weight.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.core.util.formatPattern
import com.zenravan.babymonito.feature.weight.data.WeightEntity
import com.zenravan.babymonito.feature.weight.ui.formatWeight
import java.time.Instant
import java.time.ZoneId

/**
 * One measurement row: a tap edits it, a swipe from end to start (or the accessibility action)
 * asks to delete it. The latest measurement is shown in bold; swiping is off while a delete runs.
 */
@Composable
fun WeightSwipeToDismissItem(
    item: WeightEntity,
    isLatest: Boolean,
    isDeleting: Boolean,
    onRequestDelete: () -> Unit,
    onStartEdit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same locale formats both the date and the weight, so the row stays in one language.
    val locale = rememberContentLocale()
    val datePattern = stringResource(R.string.pattern_date_long)
    // These labels are resolved here because the semantics block below is not composable and
    // cannot read resources itself.
    val deleteActionLabel = stringResource(R.string.event_delete_cd)
    val editActionLabel = stringResource(R.string.event_edit_cd)
    // Measurement dates are stored as UTC midnights, so they are read back in UTC.
    val date = Instant.ofEpochMilli(item.measuredAtMs).atZone(UTC).toLocalDate()
    // Every proposed value is refused, Settled included. A swipe past the threshold proposes
    // EndToStart, fires onRequestDelete once and gets false back, so the row slides back instead
    // of leaving the list.
    val dismissState = rememberSwipeToDismissBoxState(
        // Returning false snaps the row back; the delete itself waits for the confirmation.
        confirmValueChange = { value ->
            if (value == SwipeToDismissBoxValue.EndToStart) onRequestDelete()
            false
        },
    )
    // Only the end-to-start direction is enabled, and gestures stop while isDeleting is true, so a
    // second swipe cannot ask again for the same row.
    SwipeToDismissBox(
        state = dismissState,
        modifier = modifier,
        enableDismissFromStartToEnd = false,
        gesturesEnabled = !isDeleting,
        backgroundContent = {
            if (dismissState.targetValue == SwipeToDismissBoxValue.EndToStart) {
                // The red layer with the bin icon is drawn only while the swipe targets
                // EndToStart; in any other state nothing is drawn behind the row.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.error)
                        .padding(end = 24.dp),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    // The icon is decorative; deletion reaches accessibility services through the
                    // custom action on the row.
                    Icon(Icons.Outlined.Delete, null, tint = MaterialTheme.colorScheme.onError)
                }
            }
        },
    ) {
        // The opaque surface background hides the red layer while the row is at rest. Because
        // clickable comes before padding, a tap on the padded area also starts an edit, and the
        // merged semantics read the date and the weight as one node.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface)
                .clickable(onClick = onStartEdit)
                .semantics(mergeDescendants = true) {
                    // Each action calls the same callback as the swipe or the tap, and returns
                    // true to report that it was handled.
                    customActions = listOf(
                        CustomAccessibilityAction(deleteActionLabel) { onRequestDelete(); true },
                        CustomAccessibilityAction(editActionLabel) { onStartEdit(); true },
                    )
                }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the date all the leftover width, which pushes the weight text to
            // the end of the row.
            Text(
                text = formatPattern(date, datePattern, locale),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = formatWeight(item.weightGrams, locale),
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = if (isLatest) FontWeight.Bold else FontWeight.Normal,
            )
        }
    }
}

private val UTC: ZoneId = ZoneId.of("UTC")
