/*
 * Renders the daily care checklist for the current baby. DailyCareScreen builds its view model
 * from the application through a factory, collects its uiState with lifecycle awareness, and
 * passes each one-shot event from viewModel.events to a SnackbarEventCollector built over a shared
 * SnackbarHostState. DailyCareScreenContent is stateless: it picks one of four layouts from the
 * state and sends row taps back through onToggle, which reaches the view model's onToggle. In the
 * list layout a progress header sums all items, and each CareCheckRow animates its background and
 * check time from the item's isChecked and checkedAtMs. The two previews feed fixed states to the
 * content composable.
 */
package com.zenravan.babymonito.feature.dailycare.ui

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel

import com.zenravan.babymonito.BabyMonitoApplication
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.ui.components.OrganicCheckCircle
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode

import java.time.Instant
import java.time.ZoneId

/** Daily Care checklist screen. */
@Composable
fun DailyCareScreen(
    modifier: Modifier = Modifier,
    onNavigateToSettings: () -> Unit = {},
    viewModel: DailyCareViewModel = viewModel(
        factory = DailyCareViewModel.factory(
            LocalContext.current.applicationContext as BabyMonitoApplication,
        ),
    ),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so no
    // state is gathered while the screen is in the background.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // remember keeps one host across recompositions, so the event collector and the Scaffold's
    // SnackbarHost act on the same instance.
    val snackbarHostState = remember { SnackbarHostState() }

    val context = LocalContext.current
    // Keyed on viewModel, so collection restarts only when a different view model instance
    // arrives; it is cancelled when the screen leaves composition.
    LaunchedEffect(viewModel) {
        viewModel.events.collect(SnackbarEventCollector(snackbarHostState, context))
    }

    // The bound reference viewModel::onToggle lets the content stay free of any view model type.
    DailyCareScreenContent(
        state = uiState,
        onToggle = viewModel::onToggle,
        onNavigateToSettings = onNavigateToSettings,
        snackbarHostState = snackbarHostState,
        modifier = modifier,
    )
}

/**
 * Takes plain state and callbacks, so the previews can drive it with hand-built DailyCareUiState
 * values; the default host is only remembered locally when the caller supplies none.
 */
@Composable
fun DailyCareScreenContent(
    state: DailyCareUiState,
    onToggle: (CareItem) -> Unit,
    onNavigateToSettings: () -> Unit = {},
    snackbarHostState: SnackbarHostState = remember { SnackbarHostState() },
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = {},
                actions = {
                    if (!state.hasNoActiveBaby) {
                        // The settings action is shown only while a baby is active, matching the
                        // no-baby branch below, which offers nothing to configure.
                        IconButton(onClick = onNavigateToSettings) {
                            Icon(
                                imageVector = Icons.Outlined.Settings,
                                contentDescription = stringResource(
                                    R.string.daily_care_open_settings_cd,
                                ),
                                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                ),
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        when {
            // The branches are tested in order, so a state that has no active baby and is also
            // loading shows the no-baby message, not the spinner.
            state.hasNoActiveBaby -> Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.daily_care_empty_no_baby),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Loading is checked before emptiness, so an empty items list during loading shows the
            // spinner rather than the empty message.
            state.isLoading -> Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding),
                contentAlignment = Alignment.Center,
            ) {
                CircularProgressIndicator()
            }

            // Reached only when a baby is active and loading has finished but there are no items;
            // the text sits near the top rather than centred.
            state.items.isEmpty() -> Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp, vertical = 32.dp),
                contentAlignment = Alignment.TopCenter,
            ) {
                Text(
                    text = stringResource(R.string.daily_care_all_disabled),
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            else -> LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(innerPadding)
                    .padding(horizontal = 16.dp),
            ) {
                // The header counts every item, so it must stay in the same list scope as the rows
                // to reflect the same state.items.
                item {
                    CareProgressHeader(
                        items = state.items,
                        modifier = Modifier.padding(top = 16.dp, bottom = 8.dp),
                    )
                }
                // careKindId keys tie each row's remembered state and animations to its item when
                // the list changes order; LazyColumn requires these keys to be unique.
                items(state.items, key = { it.careKindId }) { item ->
                    CareCheckRow(
                        item = item,
                        onToggle = { onToggle(item) },
                    )
                }
                // Adds 96dp of empty space after the last row, so that row can scroll up past the
                // bottom edge.
                item { Spacer(modifier = Modifier.height(96.dp)) }
            }
        }
    }
}

@Composable
private fun CareProgressHeader(items: List<CareItem>, modifier: Modifier = Modifier) {
    val total = items.size
    val done = items.count { it.isChecked }
    // The zero check avoids dividing by zero, which would give NaN for floats; for example 2
    // checked of 5 gives 0.4.
    val target = if (total == 0) 0f else done.toFloat() / total
    // Each new target animates over 400 ms from the value shown before it, so a toggle slides the
    // bar instead of jumping.
    val progress by animateFloatAsState(
        targetValue = target,
        animationSpec = tween(durationMillis = 400),
        label = "progress",
    )

    val allDoneLabel = stringResource(R.string.daily_care_progress_all_done)
    val emptyLabel = stringResource(R.string.daily_care_progress_none)
    // The plural form is chosen by done, while done and total fill the format arguments; with 2 of
    // 5 checked the quantity is 2.
    val formatLabel = pluralStringResource(
        R.plurals.daily_care_progress_format,
        done,
        done,
        total,
    )

    // The empty label serves both for no items and for none checked; the all-done label applies
    // only when total is above zero, because the first branch catches total == 0.
    val headlineLabel = when {
        total == 0 -> emptyLabel
        done == total -> allDoneLabel
        done == 0 -> emptyLabel
        else -> formatLabel
    }

    // Accessibility always reads the count format when items exist, even when every item or no
    // item is checked, unlike the visual headline.
    val a11yDescription = if (total > 0) {
        formatLabel
    } else {
        stringResource(R.string.daily_care_progress_a11y_empty)
    }

    // Progress bar gradient runs from primary to error.
    val fillColor = MaterialTheme.colorScheme.primary
    val fillEndColor = MaterialTheme.colorScheme.error

    // Merging descendants with one contentDescription makes screen readers announce the header as
    // a single node.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .semantics(mergeDescendants = true) {
                contentDescription = a11yDescription
            },
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = headlineLabel,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Built by plain string templating, so this count is not localized.
            Text(
                text = "$done / $total",
                style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold),
                color = fillColor,
            )
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 6.dp)
                .height(4.dp),
        ) {
            Canvas(modifier = Modifier.fillMaxSize()) {
                // The track fills the whole canvas at 15% alpha of the fill colour, behind the
                // progress fill.
                drawRoundRect(
                    color = fillColor.copy(alpha = 0.15f),
                    cornerRadius = CornerRadius(2.dp.toPx()),
                )
                // Skipping the fill at zero avoids drawing a zero-width shape.
                if (progress > 0f) {
                    // For a 300 px wide canvas at progress 0.4 the fill is 120 px; the gradient
                    // ends at fillWidth, so its full colour range spans only the filled part.
                    val fillWidth = size.width * progress
                    drawRoundRect(
                        brush = Brush.linearGradient(
                            colors = listOf(fillColor, fillEndColor),
                            start = Offset.Zero,
                            end = Offset(fillWidth, 0f),
                        ),
                        size = Size(fillWidth, size.height),
                        cornerRadius = CornerRadius(2.dp.toPx()),
                    )
                }
            }
        }
    }
}

@Composable
internal fun CareCheckRow(
    item: CareItem,
    onToggle: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val haptic = LocalHapticFeedback.current
    // Strings and colours are read here because the semantics, background and Canvas lambdas below
    // are not composable and cannot call stringResource or MaterialTheme.
    val stateCheckedDescription = stringResource(R.string.daily_care_state_checked)
    val stateUncheckedDescription = stringResource(R.string.daily_care_state_unchecked)
    val primaryColor = MaterialTheme.colorScheme.primary
    val surfaceVariantColor = MaterialTheme.colorScheme.surfaceVariant
    val onSurfaceColor = MaterialTheme.colorScheme.onSurface
    val onSurfaceVariantColor = MaterialTheme.colorScheme.onSurfaceVariant
    val outlineColor = MaterialTheme.colorScheme.outline

    // A checked row fades over 300 ms to a faint primary tint, and an unchecked row fades back to
    // surfaceVariant.
    val backgroundColor by animateColorAsState(
        targetValue = if (item.isChecked) {
            primaryColor.copy(alpha = 0.06f)
        } else {
            surfaceVariantColor
        },
        animationSpec = tween(durationMillis = 300),
        label = "cardBg",
    )

    // The time fades in only when the item is checked and has a timestamp; otherwise it fades to
    // invisible.
    val timeAlpha by animateFloatAsState(
        targetValue = if (item.isChecked && item.checkedAtMs != null) 1f else 0f,
        animationSpec = tween(durationMillis = 300),
        label = "timeAlpha",
    )

    val locale = rememberContentLocale()
    // Recomputed only when the check state, the timestamp or the locale changes. A null timestamp
    // gives an empty string. Otherwise the epoch millis are shown in the device's default zone as
    // a dash and 24-hour time, for example hour 9, minute 5 gives "— 09:05".
    val timeText = remember(item.isChecked, item.checkedAtMs, locale) {
        val ms = item.checkedAtMs ?: return@remember ""
        val zdt = Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault())
        String.format(locale, "— %02d:%02d", zdt.hour, zdt.minute)
    }

    // A custom label wins over the string resource, and an item with neither shows an empty label.
    val label = item.customLabel ?: item.labelRes?.let { stringResource(it) } ?: ""

    // The shadow and the background use the same CardShape, so the shadow follows the rounded
    // card. The toggleable with Role.Checkbox makes the whole card the tap target, and the haptic
    // fires before onToggle on each change.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .shadow(
                elevation = 2.dp,
                shape = CardShape,
                ambientColor = Color.Black.copy(alpha = 0.06f),
                spotColor = Color.Black.copy(alpha = 0.06f),
            )
            .background(color = backgroundColor, shape = CardShape)
            .toggleable(
                value = item.isChecked,
                onValueChange = {
                    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    onToggle()
                },
                role = Role.Checkbox,
            )
            .semantics(mergeDescendants = false) {
                // Supplies localized checked and unchecked wording as the state description that
                // accessibility services read for this toggle.
                stateDescription = if (item.isChecked) {
                    stateCheckedDescription
                } else {
                    stateUncheckedDescription
                }
            },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 13.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // clearAndSetSemantics with an empty block removes the circle's own semantics, so the
            // row's toggle is the only checkbox announced.
            OrganicCheckCircle(
                checked = item.isChecked,
                modifier = Modifier.clearAndSetSemantics {},
            )

            // Checked items get the whole label struck through; unchecked items get it plain.
            val annotatedLabel = buildAnnotatedString {
                if (item.isChecked) {
                    withStyle(
                        SpanStyle(textDecoration = TextDecoration.LineThrough),
                    ) {
                        append(label)
                    }
                } else {
                    append(label)
                }
            }

            Text(
                text = annotatedLabel,
                style = MaterialTheme.typography.bodyLarge,
                color = if (item.isChecked) {
                    onSurfaceVariantColor
                } else {
                    onSurfaceColor
                },
                modifier = Modifier
                    .padding(start = 12.dp),
            )

            // The weighted spacer takes the leftover width, pushing the time text to the row's
            // end.
            Spacer(modifier = Modifier.weight(1f))

            // The time text stays in the layout at alpha 0 rather than being removed, so it can
            // fade and the row's layout does not change when the time appears.
            Text(
                text = timeText,
                modifier = Modifier
                    .alpha(timeAlpha)
                    .padding(start = 8.dp),
                style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Light),
                color = outlineColor,
            )
        }
    }
}

/**
 * Shared by the shadow and the background so both clip to the same 16dp corners.
 */
private val CardShape = RoundedCornerShape(16.dp)

@Preview(name = "Daily Care - Light", showBackground = true)
@Composable
private fun DailyCareScreenLightPreview() {
    BabyMonitoTheme(themeMode = ThemeMode.LIGHT) {
        // The light preview shows three unchecked items, so the header takes its none-checked
        // state.
        DailyCareScreenContent(
            state = DailyCareUiState(
                items = listOf(
                    CareItem(-1, null, "Dose", false, false, sortOrder = 1),
                    CareItem(-2, null, "Cambio", false, false, sortOrder = 2),
                    CareItem(-3, null, "Note sintomi", false, false, sortOrder = 3),
                ),
            ),
            onToggle = {},
        )
    }
}

@Preview(name = "Daily Care - Dark", showBackground = true)
@Composable
private fun DailyCareScreenDarkPreview() {
    BabyMonitoTheme(themeMode = ThemeMode.DARK) {
        // The dark preview checks the first item and gives it a timestamp, so the header shows a
        // partial count and that row shows its time in the preview machine's zone.
        DailyCareScreenContent(
            state = DailyCareUiState(
                items = listOf(
                    CareItem(-1, null, "Dose", false, true, checkedAtMs = 1_753_546_920_000L, sortOrder = 1),
                    CareItem(-2, null, "Cambio", false, false, sortOrder = 2),
                    CareItem(-3, null, "Note sintomi", false, false, sortOrder = 3),
                ),
            ),
            onToggle = {},
        )
    }
}
