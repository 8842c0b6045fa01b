package com.zenravan.babymonito.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme

/**
 * Quick-access bubble. Renders an icon stacked over a short label. A bubble is
 * either an **action** (a plain tap) or a **filter toggle** driven by the live
 * [selected] boolean, so the bubble never owns copied state.
 *
 * - Toggle bubbles get a filled, elevated look when [selected].
 * - Press micro-motion: a subtle 0.96x scale squeeze on touch, easing back on release,
 *   on top of the current indication.
 *
 * The whole bubble is rounded and one accessibility node with a switch role.
 */
@Composable
fun QuickAccessBubble(
    label: String,
    icon: Painter,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
    labelColor: Color = MaterialTheme.colorScheme.primary,
    selected: Boolean = false,
    activeBackgroundColor: Color = labelColor,
    activeLabelColor: Color = MaterialTheme.colorScheme.onPrimary,
) {
    // Smooth filter-toggle transition (in place): tint + elevation ease over 200 ms
    // instead of snapping between the two states.
    val animMs = FILTER_TOGGLE_ANIM_MS
    // By default selection inverts the colours: the fill takes labelColor and the label turns
    // onPrimary.
    val animatedBackground by animateColorAsState(
        targetValue = if (selected) activeBackgroundColor else backgroundColor,
        animationSpec = tween(animMs),
        label = "QuickAccessBubble bg",
    )
    val animatedLabelColor by animateColorAsState(
        targetValue = if (selected) activeLabelColor else labelColor,
        animationSpec = tween(animMs),
        label = "QuickAccessBubble label",
    )
    // Unselected bubbles sit at 0 dp, so only selected toggles cast a shadow.
    val animatedElevation by animateDpAsState(
        targetValue = if (selected) 2.dp else 0.dp,
        animationSpec = tween(animMs),
        label = "QuickAccessBubble elevation",
    )
    // One shape drives shadow, clip and background, so all three corners match.
    val bubbleShape = RoundedCornerShape(20.dp)

    // A subtle scale squeeze on press gives the tile tactile feedback.
    val interaction = remember { MutableInteractionSource() }
    // The same source is passed to clickable below; a separate source would never report presses.
    val isPressed by interaction.collectIsPressedAsState()
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.96f else 1f,
        animationSpec = tween(durationMillis = 120),
        label = "QuickAccessBubble scale",
    )
    // Taken from the theme so the ripple matches other controls. Because clickable comes after
    // clip, the ripple stays inside the rounded corners.
    val indication = LocalIndication.current

    // The shadow is applied outside the scale layer, so it keeps its full size while the tile
    // shrinks on press. Scaling is draw-only, so the 64 dp layout slot never changes and
    // neighbours don't shift.
    Box(
        modifier = modifier
            .shadow(animatedElevation, bubbleShape)
            .graphicsLayer {
                // Reading scale inside the layer block defers the read to the layer phase, so each
                // animation frame avoids recomposing the bubble.
                scaleX = scale
                scaleY = scale
            }
            .height(64.dp)
            .clip(bubbleShape)
            .background(animatedBackground)
            .semantics(mergeDescendants = true) {
                this.contentDescription = contentDescription
                // Surface the role and selected state to TalkBack at the bubble level.
                this.role = Role.Switch
                this.selected = selected
            }
            .clickable(interactionSource = interaction, indication = indication) { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Null because the merged bubble node already carries the description; otherwise
            // TalkBack could announce the icon separately.
            Icon(
                painter = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = animatedLabelColor
            )
            // One non-wrapping line with ellipsis keeps the label inside the fixed height: 20 dp
            // icon + 3 dp gap + label must fit in 64 dp.
            Text(
                text = label,
                color = animatedLabelColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                style = MaterialTheme.typography.labelMedium.copy(fontWeight = FontWeight.Bold)
            )
        }
    }
}

/**
 * Shared by all three toggle animations so tint and elevation finish together; the press scale
 * uses its own 120 ms.
 */
private const val FILTER_TOGGLE_ANIM_MS = 200

@Preview(name = "Quick bubble - filter off", showBackground = true, heightDp = 96)
@Composable
private fun QuickAccessBubblePreview() {
    BabyMonitoTheme {
        QuickAccessBubble(
            label = "Sound",
            icon = painterResource(id = R.drawable.image_mascot_moon),
            contentDescription = "Sound, off",
            onClick = {},
        )
    }
}

@Preview(name = "Quick bubble - filter on", showBackground = true, heightDp = 96)
@Composable
private fun QuickAccessBubbleSelectedPreview() {
    BabyMonitoTheme {
        QuickAccessBubble(
            label = "Sound",
            icon = painterResource(id = R.drawable.image_mascot_moon),
            contentDescription = "Sound, on",
            onClick = {},
            selected = true,
        )
    }
}
