/*
 * Renders the header for one day in a sectioned list: a bold day label, optionally followed by a
 * line of feeding, urine and stool counts. The label comes from the section's today and yesterday
 * flags, or else from the section's date formatted with a localized pattern. The whole header is
 * merged into one accessibility node and marked as a heading, with a single description built from
 * the label and counts. Two previews show it for today in the light theme and for an older day in
 * the dark theme.
 */
package com.zenravan.babymonito.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.core.util.formatPattern
import com.zenravan.babymonito.feature.home.ui.DayRecap
import com.zenravan.babymonito.feature.home.ui.DaySection
import com.zenravan.babymonito.ui.theme.BabyMonitoTheme
import com.zenravan.babymonito.ui.theme.ThemeMode

import java.time.LocalDate

@Composable
fun DaySeparator(
    section: DaySection,
    modifier: Modifier = Modifier,
    showRecap: Boolean = true,
) {
    val label =
        when {
            // isToday is checked first, so a section flagged as both today and yesterday is
            // labelled as today.
            section.isToday -> stringResource(R.string.home_day_today)
            section.isYesterday -> stringResource(R.string.home_day_yesterday)
            else -> {
                val pattern = stringResource(R.string.pattern_day_separator)
                val locale = rememberContentLocale()
                // Formatting reruns only when the date, the pattern or the content locale changes.
                // Locale-aware title-casing capitalizes only a lowercase first letter, so any
                // other first character is left as it is.
                remember(section.date, pattern, locale) {
                    formatPattern(section.date, pattern, locale).replaceFirstChar {
                        if (it.isLowerCase()) it.titlecase(locale) else it.toString()
                    }
                }
            }
        }

    // Staying null when the recap is hidden lets the check further down skip the second Text
    // entirely.
    val recapLabel =
        if (showRecap) {
            stringResource(
                R.string.home_day_separator_recap_format,
                section.recap.feedings,
                section.recap.urines,
                section.recap.stools,
            )
        } else {
            null
        }

    // When the recap is shown, the label and all three counts go into one description, so the
    // merged node announces the whole header in a single pass. Otherwise the description is just
    // the day label.
    val cd =
        if (showRecap) {
            stringResource(
                R.string.home_day_separator_cd_format,
                label,
                section.recap.feedings,
                section.recap.urines,
                section.recap.stools,
            )
        } else {
            label
        }

    Column(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(
                    start = 24.dp,
                    top = 16.dp,
                    end = 24.dp,
                    bottom = 6.dp,
                ).semantics(mergeDescendants = true) {
                    // Marking the node as a heading lets screen-reader users jump from one day to
                    // the next.
                    heading()
                    contentDescription = cd
                },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = label,
            style =
                MaterialTheme.typography.labelLarge.copy(
                    fontWeight = FontWeight.Bold,
                ),
            color = MaterialTheme.colorScheme.onSurface,
        )
        // The recap line is shown only when showRecap is true, since recapLabel is null otherwise.
        if (recapLabel != null) {
            Text(
                text = recapLabel,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.outline,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}

@Preview(showBackground = true, widthDp = 400)
@Composable
private fun DaySeparatorTodayLightPreview() {
    // Today's label comes from a string resource, so the date here does not affect the shown text.
    BabyMonitoTheme(themeMode = ThemeMode.LIGHT) {
        DaySeparator(
            section =
                DaySection(
                    date = LocalDate.of(2026, 4, 26),
                    isYesterday = false,
                    isToday = true,
                    recap = DayRecap(feedings = 5, urines = 6, stools = 2),
                ),
        )
    }
}

@Preview(showBackground = true, widthDp = 400)
@Composable
private fun DaySeparatorOtherDayDarkPreview() {
    // Both flags are false, so this preview shows the date formatted with the pattern and
    // capitalized.
    BabyMonitoTheme(themeMode = ThemeMode.DARK) {
        DaySeparator(
            section =
                DaySection(
                    date = LocalDate.of(2026, 4, 18),
                    isYesterday = false,
                    isToday = false,
                    recap = DayRecap(feedings = 3, urines = 4, stools = 1),
                ),
        )
    }
}
