/*
 * Holds the fixed composable content used by the home screen's buttons, dialogs, text fields and
 * app bar, plus preview lambdas that render the home content with sample states. Each property is
 * an initialized-once lambda on a singleton object, so every caller receives the same lambda
 * instance rather than building a new one each time it composes. Lambdas typed with a RowScope
 * receiver fit Material 3 button content slots, and the receiver-less ones fit plain slots such as
 * dialog text, icons and text field labels. All visible text is resolved through string resources
 * when the lambda is composed, so it follows the current locale.
 */
package com.zenravan.babymonito.feature.home.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zenravan.babymonito.R

/**
 * The RowScope receiver is required by the slot types, but none of these lambdas calls a RowScope
 * member, so the unused-receiver warning is suppressed for the whole object.
 */
@Suppress("UnusedReceiverParameter")
internal object HomeScreenSingletons {

    /**
     * Renders the shared cancel string. Three other properties render the identical text, yet they
     * are separate instances, so changing one leaves the other dialogs unchanged.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val deleteCancelLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(stringResource(R.string.dialog_cancel))
        }

    /**
     * The error color is read from the theme each time the lambda composes, so the confirm text
     * stays in step with the active color scheme.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val deleteConfirmLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(
                stringResource(R.string.event_delete_confirm_yes),
                color = MaterialTheme.colorScheme.error,
            )
        }

    /**
     * Same output as the other cancel labels, kept as its own property for the feeding edit
     * dialog.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val feedingEditCancelLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(stringResource(R.string.dialog_cancel))
        }

    /**
     * The icon, spacer and text are placed side by side by the surrounding button row. For
     * example, an 18 dp icon plus an 8 dp gap puts the text 26 dp from the start of the content.
     * The icon has no content description, so the resume text alone serves as the accessible
     * label.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val resumeFeedingButtonContent: @Composable (RowScope.() -> Unit) =
        {
            Icon(Icons.Default.PlayArrow, contentDescription = null, Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text(stringResource(R.string.feeding_history_resume))
        }

    /**
     * Has no receiver because it fills a plain content slot, such as a dialog's body text, rather
     * than a button row.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val deleteConfirmMessage: @Composable (() -> Unit) =
        {
            Text(stringResource(R.string.event_delete_confirm_message))
        }

    /**
     * Unlike the resume icon, this one carries its own content description, because nothing else
     * in its slot gives it an accessible label.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val settingsIcon: @Composable (() -> Unit) =
        {
            Icon(
                Icons.Default.MoreVert,
                contentDescription = stringResource(R.string.home_open_settings_cd),
            )
        }

    /**
     * Another independent copy of the cancel label, used by the care time dialog.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val careTimeCancelLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(stringResource(R.string.dialog_cancel))
        }

    /**
     * Another independent copy of the cancel label, used by the diaper edit dialog.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val diaperEditCancelLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(stringResource(R.string.dialog_cancel))
        }

    /**
     * A single save label that any dialog with a row-scoped confirm slot can reuse.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val saveLabel: @Composable (RowScope.() -> Unit) =
        {
            Text(stringResource(R.string.dialog_save))
        }

    /**
     * Receiver-less so that it matches a text field's label slot.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val volumeLabel: @Composable (() -> Unit) =
        {
            Text(stringResource(R.string.feeding_form_volume_label))
        }

    /**
     * Shown inside the volume field only while the field is empty, which is how text field
     * placeholders behave in Material 3.
     */
    @Suppress("ktlint:standard:property-naming")
    internal val volumePlaceholder: @Composable (() -> Unit) =
        {
            Text(stringResource(R.string.feeding_form_volume_placeholder))
        }

    /** Preview with no age information. */
    @Suppress("ktlint:standard:property-naming")
    internal val noAgePreview: @Composable (() -> Unit) =
        {
            HomeScreenContent(uiState = HomeUiState(babyAge = null))
        }

    /** Preview of the loading state. */
    @Suppress("ktlint:standard:property-naming")
    internal val loadingPreview: @Composable (() -> Unit) =
        {
            HomeScreenContent(uiState = HomeUiState())
        }

    /** Loaded with an age of 11 days and a day-time greeting. */
    @Suppress("ktlint:standard:property-naming")
    internal val daysPreview: @Composable (() -> Unit) =
        {
            val state =
                HomeUiState(
                    babyAge = BabyAgeDisplay(value = 11, unit = AgeUnit.DAYS),
                    babyName = "Nora",
                    greetingRes = R.string.home_greeting_day,
                )
            HomeScreenContent(uiState = state)
        }

    /** Loaded with an age of 5 weeks 1 day and a night-time greeting. */
    @Suppress("ktlint:standard:property-naming")
    internal val weeksAndDaysPreview: @Composable (() -> Unit) =
        {
            val state =
                HomeUiState(
                    babyAge =
                        BabyAgeDisplay(
                            value = 5,
                            unit = AgeUnit.WEEKS,
                            rest = 1,
                        ),
                    babyName = "Nora",
                    greetingRes = R.string.home_greeting_night,
                )
            HomeScreenContent(uiState = state)
        }

    /** Loaded with an age of 3 months, a day-time greeting and the feedings filter. */
    @Suppress("ktlint:standard:property-naming")
    internal val monthsDayFeedingsFilterPreview: @Composable (() -> Unit) =
        {
            val state =
                HomeUiState(
                    babyAge =
                        BabyAgeDisplay(
                            value = 3,
                            unit = AgeUnit.MONTHS,
                        ),
                    babyName = "Nora",
                    greetingRes = R.string.home_greeting_day,
                    selectedFilter = TimelineFilter.Feedings,
                )
            HomeScreenContent(uiState = state)
        }

    /** Loaded with an age of 3 months 1 week, a night-time greeting and the feedings filter. */
    @Suppress("ktlint:standard:property-naming")
    internal val monthsNightFeedingsFilterPreview: @Composable (() -> Unit) =
        {
            val state =
                HomeUiState(
                    babyAge =
                        BabyAgeDisplay(
                            value = 3,
                            unit = AgeUnit.MONTHS,
                            rest = 1,
                        ),
                    babyName = "Nora",
                    greetingRes = R.string.home_greeting_night,
                    selectedFilter = TimelineFilter.Feedings,
                )
            HomeScreenContent(uiState = state)
        }
}
