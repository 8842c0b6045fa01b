/*
 * Turns the pause timestamp into a date and time in the device zone and compares its calendar date
 * with the date of nowProvider's time. It then formats the value with a short or a full pattern
 * and the content locale, and places it in an alert dialog. The confirm button calls onResume and
 * the dismiss button calls onEndSession. A dismiss request from outside the buttons calls
 * onDismiss instead.
 */
package com.zenravan.babymonito.feature.feeding.ui.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.zenravan.babymonito.R
import com.zenravan.babymonito.core.ui.rememberContentLocale
import com.zenravan.babymonito.core.util.formatPattern
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale

/**
 * Shown when a paused feeding session is restored.
 * Uses [formatPattern] with the app's content locale for the paused time, not the
 * device default; only HH:mm is shown when the pause happened today.
 */
@Composable
fun PausedSessionResumeDialog(
    pausedAtTs: Long,
    onResume: () -> Unit,
    onEndSession: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    nowProvider: () -> Long = { System.currentTimeMillis() },
) {
    // Remembered once, so a zone change while the dialog stays composed is not picked up.
    val zone: ZoneId = remember { ZoneId.systemDefault() }
    val locale: Locale = rememberContentLocale()
    val pausedZdt: ZonedDateTime = remember(pausedAtTs, zone) {
        Instant.ofEpochMilli(pausedAtTs).atZone(zone)
    }
    // Not remembered: today's date is taken again from nowProvider on each recomposition. Example:
    // a pause at 23:50 with the current time at 00:10 falls on different dates, so the full
    // pattern is used.
    val todayInZone = Instant.ofEpochMilli(nowProvider()).atZone(zone).toLocalDate()
    val sameCalendarDay: Boolean = pausedZdt.toLocalDate() == todayInZone
    // Resolved on every composition, even when the same-day branch ignores it.
    val dateTimePattern: String = stringResource(R.string.pattern_paused_date_time)
    val pattern: String = if (sameCalendarDay) {
        "HH:mm"
    } else {
        dateTimePattern
    }
    val formattedWhen = formatPattern(pausedZdt, pattern, locale = locale)
    // onEndSession and onDismiss are separate, so closing the dialog by a dismiss request does not
    // end the session.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = modifier,
        title = { Text(text = stringResource(id = R.string.feeding_chrono_resume_dialog_title)) },
        text = {
            Text(text = stringResource(id = R.string.feeding_chrono_resume_dialog_body, formattedWhen))
        },
        confirmButton = {
            TextButton(onClick = onResume) {
                Text(text = stringResource(id = R.string.feeding_chrono_resume_dialog_resume))
            }
        },
        dismissButton = {
            TextButton(onClick = onEndSession) {
                Text(text = stringResource(id = R.string.feeding_chrono_resume_dialog_end_session))
            }
        },
    )
}
