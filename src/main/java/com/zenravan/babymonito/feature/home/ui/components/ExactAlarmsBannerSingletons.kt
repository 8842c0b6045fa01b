/*
 * Provides two reusable composable label lambdas, the dismiss and activate texts for the
 * exact-alarm banner. Their RowScope receiver fits a button's content slot.
 */
package com.zenravan.babymonito.feature.home.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R

/**
 * The lambdas are stored as object fields, so each recomposition passes the same instance instead
 * of a new lambda.
 */
internal object ExactAlarmsBannerSingletons {
    val dismissLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_exact_alarm_banner_action_dismiss),
            color = MaterialTheme.colorScheme.onTertiaryContainer
        )
    }

    /**
     * Uses the tertiary colour rather than onTertiaryContainer, which sets this action apart
     * visually from dismiss.
     */
    val activateLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.settings_exact_alarm_banner_action_activate),
            color = MaterialTheme.colorScheme.tertiary
        )
    }
}
