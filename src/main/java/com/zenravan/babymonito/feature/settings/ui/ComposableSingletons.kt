/*
 * Holds fixed composable lambdas for the notifications settings screen: a back-arrow icon, a title
 * and button labels, each reading its text from string resources when composed. Because they are
 * properties of a single object, callers can pass the same lambda instances as slots. The preview
 * lambda renders SettingsNotificationsContent with an Ok status, the daily-care category enabled
 * and empty callbacks.
 */
package com.zenravan.babymonito.feature.settings.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R

@Suppress("ktlint:standard:class-naming")
internal object ComposableSingletons {
    /**
     * The content description comes from a string resource, so screen readers announce the back
     * action, and the auto-mirrored arrow flips in right-to-left layouts.
     */
    val navigateBackIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = stringResource(R.string.settings_navigate_back_cd),
            )
        }

    val titleText: @Composable () -> Unit =
        {
            Text(text = stringResource(R.string.settings_notifications_label))
        }

    /**
     * The RowScope receiver lets this lambda be passed directly as RowScope button content, as
     * Material 3 buttons take.
     */
    val openSystemSettingsLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.settings_notifications_action_open_system))
        }

    val exactAlarmsSettingsLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.settings_notifications_action_exact_alarms))
        }

    /**
     * The Cancel and OK labels use shared dialog strings rather than settings-specific ones.
     */
    val cancelLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.dialog_cancel))
        }

    val okLabel: @Composable RowScope.() -> Unit =
        {
            Text(text = stringResource(R.string.dialog_ok))
        }

    // Preview content: default state with no-op callbacks
    val previewContent: @Composable () -> Unit =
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
