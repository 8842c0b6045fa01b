/*
 * Holds ready-made composable lambdas for the appearance settings screen: the title, the
 * back-arrow icon and two previews. As vals on an object, each lambda is built once and reused.
 * Both previews draw SettingsAppearanceContent with no-op callbacks.
 */
package com.zenravan.babymonito.feature.settings.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.zenravan.babymonito.R
import com.zenravan.babymonito.ui.theme.ThemeMode

@Suppress("ktlint:standard:function-naming")
object ComposableSingletonsSettingsAppearanceScreen {
    val titleText: @Composable () -> Unit = {
        Text(stringResource(R.string.settings_appearance_section))
    }
    /**
     * The second argument is the icon's content description, read by accessibility services.
     */
    val navigateBackIcon: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Filled.ArrowBack,
            stringResource(R.string.settings_navigate_back_cd),
        )
    }
    /**
     * SYSTEM is passed as the current mode, so this preview shows the follow-system option as
     * selected.
     */
    val systemModePreview: @Composable () -> Unit = {
        SettingsAppearanceContent(
            themeMode = ThemeMode.SYSTEM,
            onBack = {},
            onModeSelected = {},
        )
    }
    /**
     * The same content with DARK passed as the mode, showing the dark option as the current
     * choice.
     */
    val darkModePreview: @Composable () -> Unit = {
        SettingsAppearanceContent(
            themeMode = ThemeMode.DARK,
            onBack = {},
            onModeSelected = {},
        )
    }
}
