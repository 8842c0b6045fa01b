/*
 * Draws a full-width card in the tertiary container colours with a title, a short body and a
 * trailing row of two text buttons. The button labels come from ExactAlarmsBannerSingletons. The
 * composable holds no state, so the caller decides when it is shown and what each button does.
 */
package com.zenravan.babymonito.feature.home.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.zenravan.babymonito.R

/**
 * Banner telling that reminders may be late while exact alarms are denied. Activate opens the
 * system setting, Dismiss snoozes the banner.
 */
@Composable
fun ExactAlarmsBanner(
    onActivate: () -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first and fillMaxWidth is added after it, so the card always
    // fills the width it is given.
    Card(
        modifier = modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.tertiaryContainer,
            contentColor = MaterialTheme.colorScheme.onTertiaryContainer,
        ),
    ) {
        // spacedBy(4.dp) puts gaps only between the title, body and button row, and the 16.dp
        // padding sets the outer margin.
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = stringResource(R.string.settings_exact_alarm_banner_title),
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                text = stringResource(R.string.settings_exact_alarm_banner_body),
                style = MaterialTheme.typography.bodySmall,
            )
            // Arrangement.End pushes both buttons to the trailing edge. Dismiss is placed first,
            // so Activate ends up last.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                // The label lambdas are shared object fields, so each recomposition passes the
                // same content instance.
                TextButton(onClick = onDismiss, content = ExactAlarmsBannerSingletons.dismissLabel)
                TextButton(onClick = onActivate, content = ExactAlarmsBannerSingletons.activateLabel)
            }
        }
    }
}
