package com.zenravan.babymonito.feature.settings.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R

/**
 * Each value is built once as a member of this object, so every caller gets the same lambda
 * instance rather than a new one on each composition.
 */
@Suppress("ktlint:standard:class-naming")
internal object ComposableSingletons {
    /**
     * The description is read during composition, so it follows the current locale and gives
     * screen readers a label for the back icon.
     */
    val lambda_977663523: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.settings_navigate_back_cd),
            )
        }

    val lambda_822448765: @Composable () -> Unit =
        {
            Text(text = stringResource(R.string.settings_notifications_label))
        }

    /**
     * With a RowScope receiver, these lambdas fit only content slots that run inside a Row scope.
     */
    val lambda_282104533: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.settings_notifications_action_open_system))
        }

    val lambda_231678644: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.settings_notifications_action_exact_alarms))
        }

    val lambda_1625225769: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.dialog_cancel))
        }

    val lambda_951251616: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.dialog_ok))
        }

    // Preview content: default state with no-op callbacks
    val lambda_1547214040: @Composable () -> Unit =
        {
            SettingsNotificationsContent(
                uiState =
                    SettingsNotificationsUiState(
                        notificationsStatus = NotificationsStatus.Ok,
                        notificationsCategoryDailyCareEnabled = true,
                    ),
                {},
                { _, _ -> },
                {},
                {},
                { _ -> },
            )
        }
}
