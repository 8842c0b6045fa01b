/*
 * Renders one timeline row for a BabyEvent: a swipe-to-delete wrapper around a row made of an icon
 * circle, a title with optional diaper quantity icons, an optional detail line and an HH:mm time.
 * BabyEventItem computes the title, detail and time once through eventTitle, eventDetail and
 * displayTime, then uses them both for the visible texts and for a single merged accessibility
 * node. EventCircle handles diaper BOTH itself with a split circle and hands every other event to
 * solidBackgroundColor and EventIcon, which throw on BOTH, so that check must stay first. The row
 * never removes or edits anything itself; it only calls the two callbacks.
 */
package com.zenravan.babymonito.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Balance
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material.icons.outlined.Medication
import androidx.compose.material.icons.outlined.Spa
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwipeToDismissBox
import androidx.compose.material3.SwipeToDismissBoxValue
import androidx.compose.material3.Text
import androidx.compose.material3.rememberSwipeToDismissBoxState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.core.util.formatPattern
import com.zenravan.babymonito.feature.dailycare.data.CareKindSeed
import com.zenravan.babymonito.feature.diaper.data.DiaperType
import com.zenravan.babymonito.feature.feeding.data.FeedingType
import com.zenravan.babymonito.feature.feeding.data.Sein
import com.zenravan.babymonito.feature.home.ui.BabyEvent
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale

/** Diamètre du cercle d'icône d'un événement. */
private val circleSize = 46.dp

/**
 * Swipe, click and accessibility actions all go through onDeleteRequested and onEditRequested, and
 * isEditable only gates the edit paths: delete stays reachable by swipe and by accessibility
 * action even when editing is off. isLastItem only decides whether the bottom divider is drawn.
 */
@Composable
fun BabyEventItem(
    event: BabyEvent,
    isLastItem: Boolean,
    onDeleteRequested: () -> Unit,
    onEditRequested: () -> Unit,
    modifier: Modifier = Modifier,
    isEditable: Boolean = true,
) {
    // Both action labels are resolved here because stringResource is composable and the semantics
    // block further down is not, so it can only capture ready strings.
    val deleteActionLabel = stringResource(R.string.event_delete_cd)
    val editActionLabel = stringResource(R.string.event_edit_cd)
    // Title, detail and time are computed once and shared by the Text composables and the
    // composite description, so both always show the same values.
    val eventTitle = eventTitle(event)
    val locale = rememberContentLocale()
    val eventDetail = eventDetail(event, locale)
    val eventDisplayTime = event.displayTime(locale)
    // Quantités urine/selles (plurals) ajoutées au titre dans la description d'accessibilité.
    val entity = (event as? BabyEvent.Diaper)?.entity
    // Empty for non-diaper events and for diapers with no quantities. For example, urine 2 and
    // stool null yield one part, so the suffix is ", " followed by the urine plural for 2.
    val quantitySuffix = if (entity == null) {
        ""
    } else {
        val parts = buildList {
            // The quantity is passed twice: once to choose the plural form and once as the format
            // argument.
            entity.urineQuantity?.let { add(pluralStringResource(R.plurals.diaper_event_quantity_urine_cd, it, it)) }
            entity.stoolQuantity?.let { add(pluralStringResource(R.plurals.diaper_event_quantity_stool_cd, it, it)) }
        }
        // The leading ", " lets the suffix be appended straight to the title, and it is added only
        // when there is at least one part.
        if (parts.isEmpty()) "" else ", " + parts.joinToString(", ")
    }
    // Description composite (titre + quantités + détail + heure) portée par la ligne fusionnée.
    val timelineCd = stringResource(
        R.string.timeline_item_cd_format,
        eventTitle + quantitySuffix,
        eventDetail,
        eventDisplayTime,
    )
    // confirmValueChange returns false in both branches, so the state never settles on a dismissed
    // value. The item springs back and removing it is left to whoever handles onDeleteRequested.
    val dismissState = rememberSwipeToDismissBoxState(
        // Swiping end-to-start fires the delete request immediately; returning false
        // snaps the item back to its rest position.
        confirmValueChange = { value ->
            when (value) {
                // The delete request fires while the swipe is being confirmed, before any
                // animation finishes. A caller that shows a confirmation can therefore rely on the
                // row still being present.
                SwipeToDismissBoxValue.EndToStart -> {
                    onDeleteRequested()
                    false // snap back
                }
                else -> false
            }
        },
    )

    // Only the end-to-start direction is enabled, which keeps the else branch of
    // confirmValueChange and the direction check in backgroundContent in step.
    SwipeToDismissBox(
        state = dismissState,
        modifier = modifier,
        enableDismissFromStartToEnd = false,
        enableDismissFromEndToStart = true,
        backgroundContent = {
            val direction = dismissState.targetValue
            if (direction == SwipeToDismissBoxValue.EndToStart) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.error)
                        .padding(end = 24.dp),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Delete,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onError,
                    )
                }
            }
        },
    ) {
        // Édition au clic uniquement si l'événement est modifiable.
        var rowModifier: Modifier = Modifier.fillMaxWidth()
        // Non-editable rows get no clickable modifier at all, so taps do nothing and no click
        // semantics are added.
        if (isEditable) {
            rowModifier = rowModifier.clickable { onEditRequested() }
        }
        // Un seul nœud d'accessibilité : description composite + action « Supprimer »,
        // et « Modifier » si l'événement est modifiable.
        val rowModifierWithSemantics = rowModifier.semantics(mergeDescendants = true) {
            contentDescription = timelineCd
            // Delete is offered in both branches and edit only when editable. Each action returns
            // true to report that it was handled.
            customActions = if (isEditable) {
                listOf(
                    CustomAccessibilityAction(
                        label = deleteActionLabel,
                        action = { onDeleteRequested(); true },
                    ),
                    CustomAccessibilityAction(
                        label = editActionLabel,
                        action = { onEditRequested(); true },
                    ),
                )
            } else {
                listOf(
                    CustomAccessibilityAction(
                        label = deleteActionLabel,
                        action = { onDeleteRequested(); true },
                    ),
                )
            }
        }
        // The Column carries the click and semantics modifiers, so the divider below is part of
        // the clickable, merged area.
        Column(modifier = rowModifierWithSemantics) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cercle d'icône décoratif, masqué de l'accessibilité.
                Box(modifier = Modifier.semantics(mergeDescendants = false) {
                    // The icon circle repeats what the title already says, so its node is hidden
                    // rather than merged into the row.
                    hideFromAccessibility()
                }) {
                    EventCircle(event)
                }
                Spacer(Modifier.width(12.dp))
                // weight(1f) makes the text column take all leftover width, which pushes the time
                // to the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f, fill = false) lets a long title shrink and ellipsize so the
                        // quantity icons stay visible, while a short title keeps its natural width
                        // instead of stretching.
                        Text(
                            text = eventTitle,
                            modifier = Modifier.weight(1f, fill = false),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        (event as? BabyEvent.Diaper)?.let { diaper ->
                            DiaperEventQuantityIcons(
                                urineQuantity = diaper.entity.urineQuantity,
                                stoolQuantity = diaper.entity.stoolQuantity,
                            )
                        }
                    }
                    // Détail absent quand il est vide (ex. `DailyCare`).
                    if (eventDetail.isNotBlank()) {
                        Text(
                            text = eventDetail,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
                Spacer(Modifier.width(8.dp))
                // The time has no weight, so it keeps its full width and the title column absorbs
                // any shortage.
                Text(
                    text = eventDisplayTime,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // The start padding of 74dp equals the 16dp row padding plus the 46dp circle plus the
            // 12dp spacer, so the divider starts under the title text.
            if (!isLastItem) {
                HorizontalDivider(
                    modifier = Modifier.padding(start = 74.dp),
                    thickness = 0.5.dp,
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.2f),
                )
            }
        }
    }
}

/**
 * Cercle 46dp — solide 1 couleur par type, sauf `BabyEvent.Diaper` à
 * [DiaperType.BOTH] qui rend un split vertical 50/50 via `Row` + 2 `Box weight(1f)` :
 * moitié gauche (teinte tertiaire + `ic_water_drops_24`) + moitié droite (teinte
 * surfaceVariant + `Icons.Outlined.Spa`) + divider 1dp outline alpha 0.4f.
 */
@Composable
private fun EventCircle(event: BabyEvent) {
    // Shared by both branches, so the split and the solid circles have the same size and clipping.
    val clipModifier = Modifier
        .size(circleSize)
        .clip(CircleShape)

    // This test must run before solidBackgroundColor and EventIcon, since both throw for
    // DiaperType.BOTH.
    if (event is BabyEvent.Diaper && event.entity.type == DiaperType.BOTH) {
        // The two halves reuse the solid colours of URINE (tertiary at 0.2 alpha) and STOOL
        // (surfaceVariant), so a BOTH circle reads as those two circles joined.
        val leftBg = MaterialTheme.colorScheme.tertiary.copy(alpha = 0.2f)
        val rightBg = MaterialTheme.colorScheme.surfaceVariant
        val leftIconTint = MaterialTheme.colorScheme.tertiary
        val rightIconTint = MaterialTheme.colorScheme.onSurfaceVariant
        val dividerColor = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
        // `matchParentSize()` : la Row prend exactement la taille du Box parent.
        Box(
            modifier = clipModifier,
            contentAlignment = Alignment.Center,
        ) {
            // The Row is drawn first and the 1dp divider Box after it, so the parent's Center
            // alignment places the divider over the seam between the two halves.
            Row(
                modifier = Modifier.matchParentSize(),
                verticalAlignment = Alignment.Top,
            ) {
                // Both halves use weight(1f), so each gets half of the 46dp width, 23dp, and its
                // 18dp icon is centred within it.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(leftBg),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_water_drops_24),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = leftIconTint,
                    )
                }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(rightBg),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Outlined.Spa,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = rightIconTint,
                    )
                }
            }
            // Divider central 1dp, semi-transparent (alpha 0.4f).
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(dividerColor),
            )
        }
    } else {
        // Every other event gets a single background from solidBackgroundColor with one centred
        // EventIcon.
        Box(
            modifier = clipModifier.background(solidBackgroundColor(event)),
            contentAlignment = Alignment.Center,
        ) {
            EventIcon(event)
        }
    }
}

/**
 * Icons are 22dp here, larger than the 18dp icons in the split halves, and every one is decorative
 * with a null content description.
 */
@Composable
private fun EventIcon(event: BabyEvent) {
    when (event) {
        is BabyEvent.Feeding -> when (event.entity.type) {
            // CHRONO and MANUAL are both breast feedings and share the icon and primary tint; only
            // BOTTLE differs.
            FeedingType.CHRONO, FeedingType.MANUAL ->
                Icon(
                    painter = painterResource(R.drawable.ic_breastfeeding_24),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
            FeedingType.BOTTLE ->
                Icon(
                    painter = painterResource(R.drawable.ic_pediatrics_24),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.tertiary,
                )
        }
        is BabyEvent.Diaper -> when (event.entity.type) {
            DiaperType.URINE ->
                Icon(
                    painter = painterResource(R.drawable.ic_water_drops_24),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.tertiary,
                )
            DiaperType.STOOL ->
                Icon(
                    imageVector = Icons.Outlined.Spa,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            DiaperType.BOTH ->
                // BOTH rendu par EventCircle split — jamais atteint ici.
                error("BOTH passe par EventCircle split — EventIcon n'est jamais appelée ici")
        }
        is BabyEvent.DailyCare ->
            Icon(
                imageVector = Icons.Outlined.FavoriteBorder,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        is BabyEvent.MedicationNote ->
            Icon(
                imageVector = Icons.Outlined.Medication,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        is BabyEvent.Weight ->
            Icon(
                imageVector = Icons.Outlined.Balance,
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                tint = MaterialTheme.colorScheme.tertiary,
            )
    }
}

/**
 * Feeding backgrounds use 0.15 alpha and the URINE background uses 0.2; the DailyCare,
 * MedicationNote and Weight colours come from BabyEventColors.
 */
@Composable
private fun solidBackgroundColor(event: BabyEvent): Color = when (event) {
    is BabyEvent.Feeding -> when (event.entity.type) {
        FeedingType.CHRONO, FeedingType.MANUAL ->
            MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
        FeedingType.BOTTLE ->
            MaterialTheme.colorScheme.tertiary.copy(alpha = 0.15f)
    }
    is BabyEvent.Diaper -> when (event.entity.type) {
        DiaperType.URINE -> MaterialTheme.colorScheme.tertiary.copy(alpha = 0.2f)
        DiaperType.STOOL -> MaterialTheme.colorScheme.surfaceVariant
        DiaperType.BOTH ->
            // BOTH rendu par EventCircle split — jamais atteint ici.
            error("BOTH passe par EventCircle split — solidBackgroundColor n'est jamais lue ici")
    }
    is BabyEvent.DailyCare -> BabyEventColors.dailyCareBg()
    is BabyEvent.MedicationNote -> BabyEventColors.medicationBg()
    is BabyEvent.Weight -> BabyEventColors.weightBg()
}

/**
 * The title is the visible bold text and also the start of the accessibility description, where
 * the diaper quantity suffix is appended to it.
 */
@Composable
private fun eventTitle(event: BabyEvent): String = when (event) {
    is BabyEvent.Feeding -> when (event.entity.type) {
        FeedingType.CHRONO, FeedingType.MANUAL -> {
            // A missing seinDebut counts as GAUCHE, which eventDetail also does, so the title and
            // the detail order agree.
            val seinRes = if ((event.entity.seinDebut ?: Sein.GAUCHE) == Sein.GAUCHE) {
                R.string.feeding_event_sein_gauche_m
            } else {
                R.string.feeding_event_sein_droite_m
            }
            stringResource(R.string.feeding_event_title_breast, stringResource(seinRes))
        }
        FeedingType.BOTTLE -> stringResource(R.string.feeding_event_bottle_label)
    }
    is BabyEvent.Diaper -> when (event.entity.type) {
        DiaperType.URINE -> stringResource(R.string.diaper_event_title_urine)
        DiaperType.STOOL -> stringResource(R.string.diaper_event_title_stool)
        DiaperType.BOTH -> stringResource(R.string.diaper_event_title_both)
    }
    is BabyEvent.DailyCare -> {
        // Precedence is the seed label resource, then a non-blank customLabel, then the generic
        // fallback; a custom label is ignored whenever careKindId maps to a seed resource.
        val labelRes = CareKindSeed.labelResFor(event.entity.careKindId)
        when {
            labelRes != null -> stringResource(labelRes)
            !event.customLabel.isNullOrBlank() -> event.customLabel
            else -> stringResource(R.string.daily_care_event_fallback_label)
        }
    }
    is BabyEvent.MedicationNote -> event.entity.label
    is BabyEvent.Weight -> stringResource(R.string.timeline_weight_title)
}

/**
 * Durations are converted to whole minutes, bottle volume and weight get units, and medication
 * notes fall back to a fixed string when they are null or only whitespace.
 */
@Composable
private fun eventDetail(event: BabyEvent, locale: Locale): String = when (event) {
    is BabyEvent.Feeding -> when (event.entity.type) {
        FeedingType.CHRONO, FeedingType.MANUAL -> {
            // Integer division truncates: 125000 ms becomes 2 min, and anything under 60000 ms
            // shows 0.
            val totalMin = event.entity.dureeTotaleMs / 60000
            // The split format is used only when both sides are positive, with the side used first
            // passed first. For example, gauche 300000 ms, droite 540000 ms and total 840000 ms
            // with seinDebut DROITE give 14, 9, 5. Otherwise only the total is shown.
            if (event.entity.dureeGaucheMs > 0 && event.entity.dureeDroiteMs > 0) {
                val leftMin = event.entity.dureeGaucheMs / 60000
                val rightMin = event.entity.dureeDroiteMs / 60000
                val isGaucheFirst = (event.entity.seinDebut ?: Sein.GAUCHE) == Sein.GAUCHE
                if (isGaucheFirst) {
                    stringResource(R.string.feeding_event_detail_multi_g_first, totalMin, leftMin, rightMin)
                } else {
                    stringResource(R.string.feeding_event_detail_multi_d_first, totalMin, rightMin, leftMin)
                }
            } else {
                "$totalMin min"
            }
        }
        FeedingType.BOTTLE -> {
            // A bottle with no recorded volume shows 0 ml.
            val ml = event.entity.volumeMl ?: 0
            "$ml ml"
        }
    }
    is BabyEvent.Diaper -> stringResource(R.string.diaper_event_detail)
    is BabyEvent.DailyCare -> ""
    is BabyEvent.MedicationNote -> event.entity.notes?.trim()?.takeIf { it.isNotEmpty() }
        ?: stringResource(R.string.timeline_medication_note_detail)
    is BabyEvent.Weight -> {
        // Grams are divided by 1000.0, then %.2f with the content locale rounds to two decimals:
        // 3456 g becomes 3.456 kg and is shown as 3.46 or 3,46 depending on the locale's decimal
        // separator.
        val kg = event.entity.weightGrams / 1000.0
        val formatted = String.format(locale, "%.2f", kg)
        stringResource(R.string.timeline_weight_detail_format, formatted)
    }
}

/**
 * The epoch timestamp is placed in the device's default time zone, then formatPattern renders it
 * as 24-hour HH:mm with the given locale.
 */
private fun BabyEvent.displayTime(locale: Locale): String {
    val localTime = LocalDateTime.ofInstant(
        Instant.ofEpochMilli(timestampMs),
        ZoneId.systemDefault(),
    )
    return formatPattern(localTime, "HH:mm", locale)
}

/**
 * Icônes de quantité à côté du titre : gouttes pour l'urine, `Icons.Outlined.Spa`
 * pour les selles, chacune limitée à 0..3 via `coerceIn(0, 3)`. Rien n'est rendu
 * si les deux quantités sont absentes. Les icônes sont décoratives
 * (`contentDescription = null`) ; les quantités sont annoncées par la description
 * de la ligne.
 */
@Composable
private fun DiaperEventQuantityIcons(
    urineQuantity: Int?,
    stoolQuantity: Int?,
    modifier: Modifier = Modifier,
) {
    // Returning early avoids emitting an empty Row, which would still count as a child and add the
    // 8dp spacing after the title.
    if (urineQuantity == null && stoolQuantity == null) return
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (urineQuantity != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(1.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Out-of-range counts are clamped: 5 draws three drops and a negative value draws
                // none. A quantity of 0 still emits an empty inner Row, because only null skips
                // the block.
                repeat(urineQuantity.coerceIn(0, 3)) {
                    Icon(
                        painter = painterResource(R.drawable.ic_water_drops_24),
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.tertiary,
                    )
                }
            }
        }
        // Stool icons follow the same clamping and use the Spa icon with the onSurfaceVariant
        // tint, matching the STOOL circle.
        if (stoolQuantity != null) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(1.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                repeat(stoolQuantity.coerceIn(0, 3)) {
                    Icon(
                        imageVector = Icons.Outlined.Spa,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
